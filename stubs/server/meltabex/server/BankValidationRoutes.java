// Stand-in for the backend's bank account validation endpoints: an OTP is sent to the
// number the signed-in user gives as registered with the bank (only that code is accepted), then
// the bank's records (seed: bankAccounts) say whether it holds an account for that number and
// date of birth. A found account is linked to the user; the saving plan shows it.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BankValidationRoutes {

    /** The area's state, by the user's phone number: details the bank is asked about, issued codes, linked accounts. */
    public static final class State {
        public final Map<String, JsonObject> details = new ConcurrentHashMap<>();
        public final Map<String, String> codes = new ConcurrentHashMap<>();
        public final Map<String, String> linked = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static State state(StubServer server) {
        return server.state("bank_validation", () -> {
            State s = new State();
            s.seed = server.seed("bank_validation");
            return s;
        });
    }

    static void register(StubServer server) {
        server.route("POST", "/bank-validation/otp", request -> issueOtp(server, OnboardingRoutes.phone(server, request)));
        server.route("PUT", "/bank-validation/details", request -> {
            String user = OnboardingRoutes.phone(server, request);
            String mobile = request.string("mobileNumber");
            String dob = request.string("dateOfBirth");
            if (mobile == null || !mobile.matches("[6-9]\\d{9}")) throw new StubServer.Failure(400, "Enter a valid phone number");
            if (dob == null || !dob.matches("\\d{2}/\\d{2}/\\d{4}")) throw new StubServer.Failure(400, "Enter the date of birth as dd/mm/yyyy");
            JsonObject d = new JsonObject();
            d.addProperty("mobileNumber", mobile);
            d.addProperty("dateOfBirth", dob);
            state(server).details.put(user, d);
            return issueOtp(server, user);
        });
        server.route("POST", "/bank-validation/otp/verify", request -> {
            State s = state(server);
            String user = OnboardingRoutes.phone(server, request);
            String code = s.codes.get(user);
            if (code == null || !code.equals(request.string("otp"))) throw new StubServer.Failure(400, "Incorrect OTP, please try again");
            s.codes.remove(user);
            JsonObject d = details(server, user);
            for (JsonElement e : s.seed.getAsJsonArray("bankAccounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("mobileNumber").equals(d.get("mobileNumber")) && account.get("dateOfBirth").equals(d.get("dateOfBirth"))) {
                    s.linked.put(user, account.get("accountNumber").getAsString());
                    return Map.of("accountFound", true, "accountNumber", s.linked.get(user));
                }
            }
            return Map.of("accountFound", false);
        });
        server.route("GET", "/bank-validation/saving-plan", request -> {
            String account = state(server).linked.get(OnboardingRoutes.phone(server, request));
            if (account == null) throw new StubServer.Failure(403, "Verify your bank account first");
            JsonObject plan = state(server).seed.getAsJsonObject("savingPlan").deepCopy();
            plan.addProperty("accountNumber", account);
            return plan;
        });
    }

    /** As last saved, else the user's own number and the date of birth on file (seed: customers). */
    private static JsonObject details(StubServer server, String user) {
        return state(server).details.computeIfAbsent(user, u -> {
            JsonObject customer = state(server).seed.getAsJsonObject("customers").getAsJsonObject(u);
            JsonObject d = new JsonObject();
            d.addProperty("mobileNumber", u);
            d.addProperty("dateOfBirth", customer == null ? "" : customer.get("dateOfBirth").getAsString());
            return d;
        });
    }

    /** A new code for the user, sent to the number in their details; replies with the details. */
    private static JsonObject issueOtp(StubServer server, String user) {
        state(server).codes.put(user, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return details(server, user);
    }
}
