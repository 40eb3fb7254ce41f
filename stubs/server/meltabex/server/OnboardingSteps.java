// Stand-in for the backend's MF onboarding endpoints: the step tracker's steps (computed from the
// user's MF account, documents and orders), the Signzy link, the folio's options, its personal,
// other and bank details, and the OTP (5 digits, issued per user) that creates the folio.
package meltabex.server;

import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OnboardingSteps {

    /** The OTP issued to each user for the folio being created (by session token). */
    public static final Map<String, String> otps = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private static JsonObject kycDone(StubServer server, StubServer.Request request) {
        JsonObject account = MutualFundRoutes.state(server).accounts.get(request.owner());
        if (account == null || !"1".equals(account.get("kycStatus").getAsString())) throw new StubServer.Failure(409, "Complete your KYC first");
        return account;
    }

    private static JsonObject folio(StubServer server, StubServer.Request request) {
        JsonObject account = kycDone(server, request);
        if (!account.has("folio")) account.add("folio", new JsonObject());
        return account.getAsJsonObject("folio");
    }

    private static void require(StubServer.Request request, String... names) {
        for (String name : names) {
            String value = request.string(name);
            if (value == null || value.isBlank()) throw new StubServer.Failure(400, "Choose all fields");
        }
    }

    /** A step with the text the tracker shows for its state (seed stepTexts). */
    private static Map<String, Object> step(StubServer server, String name, String message, boolean open) {
        return Map.of("name", name, "message", message, "status", open ? "SUCCESS" : "LOCKED",
                "description", MutualFundRoutes.state(server).seed.getAsJsonObject("stepTexts").get(message).getAsString());
    }

    static void register(StubServer server) {
        // Each step is open once the steps before it are completed.
        server.route("GET", "/mutual-funds/steps", request -> {
            MutualFundRoutes.State state = MutualFundRoutes.state(server);
            JsonObject account = state.accounts.get(request.owner());
            String kyc = account == null ? "INITIALIZE" : "1".equals(account.get("kycStatus").getAsString()) ? "COMPLETED"
                    : account.has("kycInfo") && "REJECTED".equals(account.getAsJsonObject("kycInfo").get("status").getAsString()) ? "FAILURE" : "PENDING";
            String save = "INITIALIZE";
            for (JsonObject order : state.orders.values())
                if (request.owner().equals(order.get("owner").getAsString()))
                    save = "SUCCESS".equals(order.get("status").getAsString()) ? "COMPLETED" : save.equals("COMPLETED") ? save : "PENDING";
            String[][] steps = {{"DOCUMENTS", state.documentsReady.contains(request.owner()) ? "COMPLETED" : "INITIALIZE"},
                    {"SUBMIT_KYC", account == null ? "INITIALIZE" : "COMPLETED"}, {"KYC_APPLICATION", kyc},
                    {"BANK_DETAILS", account != null && account.has("bank") ? "COMPLETED" : "INITIALIZE"}, {"FIRST_SAVE_AND_REWARD", save}};
            List<Map<String, Object>> list = new ArrayList<>();
            boolean open = true;
            for (String[] s : steps) {
                list.add(step(server, s[0], s[1], open));
                open = open && s[1].equals("COMPLETED");
            }
            return list;
        });
        server.route("GET", "/mutual-funds/scheme-info", request -> Map.of("signzyUrl", MutualFundRoutes.state(server).seed.get("signzyUrl").getAsString(),
                "schemes", MutualFundRoutes.state(server).seed.get("schemes")));
        server.route("GET", "/mutual-funds/folio/options", request -> MutualFundRoutes.state(server).seed.get("folioOptions"));
        server.route("POST", "/mutual-funds/folio/personal", request -> {
            require(request, "occupation", "income", "cob", "sourceOfIncome", "pep");
            JsonObject folio = folio(server, request);
            folio.add("personal", request.body);
            return folio;
        });
        server.route("POST", "/mutual-funds/folio/other", request -> {
            require(request, "nationality", "citizenship", "residence", "taxResident", "placeOfBirth");
            JsonObject folio = folio(server, request);
            if (!folio.has("personal")) throw new StubServer.Failure(409, "Enter your personal details first");
            folio.add("other", request.body);
            return folio;
        });
        // The bank details are checked and kept; an OTP is sent to confirm them.
        server.route("POST", "/mutual-funds/folio", request -> {
            require(request, "accountNumber", "bank", "bankCode", "ifsc", "income", "pep", "usCitizen");
            JsonObject folio = folio(server, request);
            if (!request.string("accountNumber").matches("\\d{9,18}")) throw new StubServer.Failure(400, "Enter a valid account number");
            if (!request.string("ifsc").matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new StubServer.Failure(400, "Enter a valid IFSC");
            folio.add("pendingBank", request.body);
            otps.put(request.owner(), String.format("%05d", random.nextInt(100_000)));
            return Map.of("otpSent", true);
        });
        server.route("POST", "/mutual-funds/folio/otp", request -> {
            if (!folio(server, request).has("pendingBank")) throw new StubServer.Failure(409, "Enter your bank details first");
            otps.put(request.owner(), String.format("%05d", random.nextInt(100_000)));
            return Map.of("otpSent", true);
        });
        // The right OTP creates the folio with the bank account; it is used once.
        server.route("POST", "/mutual-funds/folio/otp/verify", request -> {
            JsonObject account = kycDone(server, request), folio = folio(server, request);
            String otp = otps.get(request.owner());
            if (otp == null || !otp.equals(request.string("otp"))) throw new StubServer.Failure(400, "Invalid OTP");
            otps.remove(request.owner());
            JsonObject sent = folio.remove("pendingBank").getAsJsonObject(), bank = new JsonObject();
            bank.addProperty("id", UUID.randomUUID().toString());
            for (String name : new String[]{"accountNumber", "ifsc", "income"}) bank.add(name, sent.get(name));
            bank.add("bankName", sent.get("bank"));
            folio.addProperty("number", String.valueOf(10_000_000 + random.nextInt(90_000_000)));
            account.add("bank", bank);
            return bank;
        });
        // A folio whose bank account is known is submitted as it is.
        server.route("POST", "/mutual-funds/folio/submit", request -> {
            JsonObject account = kycDone(server, request);
            if (!account.has("bank")) throw new StubServer.Failure(409, "Enter your bank details first");
            return account.get("bank");
        });
    }
}
