// Stand-in for the backend's saving-plan endpoints: plan templates, categories and their templates (seed),
// creating, listing and activating plans, their transactions, SIP returns computed from the amount,
// the months and the scheme's rate (seed), and the OTP that confirms a long-term plan.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SavingPlanRoutes {

    /** Plans by id, each plan's owner (the session token) and transactions, issued OTPs by plan. */
    public static final class State {
        public final Map<String, JsonObject> plans = new ConcurrentHashMap<>();
        public final Map<String, String> owners = new ConcurrentHashMap<>();
        public final Map<String, List<JsonObject>> transactions = new ConcurrentHashMap<>();
        public final Map<String, String> otps = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static State state(StubServer server) {
        return server.state("saving_plan", () -> {
            State s = new State();
            s.seed = server.seed("saving_plan");
            return s;
        });
    }

    private static JsonObject plan(StubServer server, StubServer.Request request) {
        State s = state(server);
        JsonObject plan = s.plans.get(request.params.get("id"));
        if (plan == null || !request.owner().equals(s.owners.get(plan.get("id").getAsString()))) throw new StubServer.Failure(404, "No such plan");
        return plan;
    }

    private static JsonObject scheme(State s, String id) {
        for (JsonElement e : s.seed.getAsJsonArray("schemes")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubServer.Failure(400, "Unknown scheme");
    }

    /** A scheme as the saving paths of the seed describe it. */
    private static JsonObject pathScheme(State s, String id) {
        for (JsonElement p : s.seed.getAsJsonArray("savingPath"))
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("schemeInfo"))
                if (e.getAsJsonObject().get("schemeId").getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubServer.Failure(400, "Unknown scheme");
    }

    private static int number(StubServer.Request request, String name) {
        String v = request.string(name);
        try { return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject deposit(State s, JsonObject plan, double amount, String description) {
        if (amount < 50) throw new StubServer.Failure(400, "The minimum amount is ₹50");
        plan.addProperty("neoSavingPlanBalance", plan.get("neoSavingPlanBalance").getAsDouble() + amount);
        plan.addProperty("status", "ACTIVE");
        plan.addProperty("isActive", true);
        JsonObject txn = new JsonObject();
        txn.addProperty("id", UUID.randomUUID().toString());
        txn.addProperty("amount", amount);
        txn.addProperty("description", description);
        txn.addProperty("createdOn", System.currentTimeMillis());
        s.transactions.computeIfAbsent(plan.get("id").getAsString(), k -> new ArrayList<>()).add(0, txn);
        return plan;
    }

    static void register(StubServer server) {
        server.route("GET", "/saving-plans/templates", request -> state(server).seed.get("templates"));
        server.route("GET", "/saving-plans/categories", request -> state(server).seed.get("categories"));
        // A category's plan template (its target and tenure): a plan of that category made without the amount step.
        server.route("GET", "/saving-plans/categories/{id}/template", request -> {
            for (JsonElement e : state(server).seed.getAsJsonArray("categoryTemplates"))
                if (e.getAsJsonObject().get("code").getAsString().equals(request.params.get("id"))) return e;
            throw new StubServer.Failure(404, "No plan template for this category");
        });
        server.route("GET", "/saving-plans/paths", request -> Map.of("savingPath", state(server).seed.get("savingPath")));
        server.route("GET", "/saving-plans/investments", request -> state(server).seed.get("investments"));
        server.route("POST", "/saving-plans/sip-returns", request -> {
            int monthly = number(request, "montlySaveAmount");
            int months = number(request, "tenureYears") * 12 + number(request, "tenureMonths");
            if (monthly < 100) throw new StubServer.Failure(400, "The minimum monthly amount is ₹100");
            if (months < 1 || months > 600) throw new StubServer.Failure(400, "Choose a duration");
            double rate = scheme(state(server), request.string("schemeId")).get("rate").getAsDouble();
            double r = rate / 1200, value = monthly * ((Math.pow(1 + r, months) - 1) / r) * (1 + r);
            int total = monthly * months;
            return Map.of("durationInMonths", months, "interest", rate, "returns", (int) Math.round(value) - total,
                    "saveAmount", monthly, "totalSaving", total);
        });
        server.route("GET", "/saving-plans", request -> {
            State s = state(server);
            List<JsonObject> mine = new ArrayList<>();
            s.plans.forEach((id, p) -> { if (request.owner().equals(s.owners.get(id))) mine.add(p); });
            mine.sort((a, b) -> Long.compare(b.get("createdOn").getAsLong(), a.get("createdOn").getAsLong()));
            return mine;
        });
        server.route("POST", "/saving-plans", request -> {
            String name = request.string("name");
            if (name == null || name.isBlank()) throw new StubServer.Failure(400, "Enter a name for your plan");
            boolean openEnded = "OPEN_ENDED".equals(request.string("type"));
            int months = number(request, "years") * 12 + number(request, "months");
            if (!openEnded && (months < 1 || months > 60)) throw new StubServer.Failure(400, "A plan lasts 1 to 60 months");
            int amount = number(request, "amount");
            JsonObject plan = new JsonObject();
            String id = UUID.randomUUID().toString();
            plan.addProperty("id", id);
            plan.addProperty("neoSavingPlanName", name);
            plan.addProperty("planType", openEnded ? "Piggy bank" : "Save-for-Something Plan");
            plan.addProperty("targetAmount", amount);
            plan.addProperty("neoSavingPlanBalance", 0.0);
            plan.addProperty("durationInDays", months * 30);
            plan.addProperty("tenureMonths", String.valueOf(months % 12));
            plan.addProperty("tenureYears", String.valueOf(months / 12));
            plan.addProperty("siAmount", months > 0 ? amount / months : 0);
            plan.addProperty("status", "INITIATED");
            plan.addProperty("isActive", false);
            plan.addProperty("isCreated", true);
            plan.addProperty("createdOn", System.currentTimeMillis());
            State s = state(server);
            s.plans.put(id, plan);
            s.owners.put(id, request.owner());
            return plan;
        });
        // The user's mutual-fund account as MF onboarding left it (none before a PAN), read by the plan-created
        // screen (before /saving-plans/{id}, which would take it for a plan id).
        server.route("GET", "/saving-plans/investment-accounts", request -> {
            JsonObject mf = MutualFundRoutes.state(server).accounts.get(request.owner());
            if (mf == null) return List.of();
            // KYC done: the folio is set up next (ACCOUNT_CREATED); done with its bank, or KYC still open: verification.
            boolean kyc = "1".equals(mf.get("kycStatus").getAsString());
            JsonObject account = new JsonObject();
            account.addProperty("type", "MUTUAL_FUNDS");
            account.addProperty("accountId", mf.get("pan").getAsString());
            account.addProperty("stage", kyc && mf.has("bank") ? "4" : "1");
            account.addProperty("status", kyc ? "ACCOUNT_CREATED" : "KYC_" + mf.getAsJsonObject("kycInfo").get("status").getAsString());
            return List.of(account);
        });
        server.route("GET", "/saving-plans/{id}", request -> plan(server, request));
        server.route("POST", "/saving-plans/{id}/scheme", request -> {
            JsonObject plan = plan(server, request);
            JsonObject scheme = scheme(state(server), request.string("schemeId"));
            JsonObject info = new JsonObject();
            info.addProperty("schemeId", scheme.get("id").getAsString());
            info.addProperty("schemeName", scheme.get("name").getAsString());
            info.addProperty("interestRateYear", (int) Math.round(scheme.get("rate").getAsDouble()));
            plan.add("schemeInfo", info);
            plan.addProperty("roi", scheme.get("rate").getAsString());
            // A plan saved in a mutual fund is served by the fund house; a goal there is a mutual-fund plan, a piggy bank stays one.
            if (pathScheme(state(server), scheme.get("id").getAsString()).get("isMutualFund").getAsBoolean()) {
                plan.addProperty("serviceProvider", "ICICI_PRUDENTIAL");
                if (!(plan.has("planType") && plan.get("planType").getAsString().equals("Piggy bank"))) plan.addProperty("planType", "Mutual Funds");
            }
            return plan;
        });
        server.route("GET", "/newSPflow/fragment_plan_details.json", request -> state(server).seed.get("planDetailsTexts"));
        server.route("GET", "/saving-plans/{id}/details", request -> {
            JsonObject plan = plan(server, request);
            if (!plan.has("schemeInfo")) throw new StubServer.Failure(404, "The plan has no scheme yet");
            JsonObject info = pathScheme(state(server), plan.getAsJsonObject("schemeInfo").get("schemeId").getAsString());
            double rate = scheme(state(server), info.get("schemeId").getAsString()).get("rate").getAsDouble();
            JsonObject detail = new JsonObject();
            detail.add("schemeInfo", info);
            detail.addProperty("extraEarnedAmount", (int) Math.round(plan.get("neoSavingPlanBalance").getAsDouble() * rate / 1200));
            // The exit load is the fund's rule (mutual_fund seed); a deposit scheme has none.
            JsonObject fund = null;
            for (JsonElement e : MutualFundRoutes.state(server).seed.getAsJsonArray("schemes"))
                if (e.getAsJsonObject().get("schCode").getAsString().equals(info.get("schemeId").getAsString())) fund = e.getAsJsonObject();
            detail.addProperty("exitLoad", fund == null ? 0 : MutualFundRoutes.loadPercent(fund));
            detail.addProperty("exitLoadContent", fund == null || MutualFundRoutes.loadPercent(fund) == 0 ? "No exit load"
                    : "Charged on money withdrawn within " + fund.get("exitLoadDays").getAsInt() + " days of saving it");
            detail.addProperty("schemeDoc", "");
            return List.of(detail);
        });
        server.route("GET", "/saving-plans/{id}/pending-details", request -> {
            JsonObject plan = plan(server, request);
            if (!plan.has("schemeInfo")) throw new StubServer.Failure(404, "The plan has no scheme yet");
            JsonObject info = pathScheme(state(server), plan.getAsJsonObject("schemeInfo").get("schemeId").getAsString());
            JsonObject model = new JsonObject(), scheme = new JsonObject();
            scheme.addProperty("id", info.get("schemeId").getAsString());
            model.add("scheme", scheme);
            model.add("schemeInfo", info);
            model.addProperty("schemeDoc", "");
            return model;
        });
        server.route("GET", "/saving-plans/{id}/transactions", request ->
                state(server).transactions.getOrDefault(plan(server, request).get("id").getAsString(), List.of()));
        server.route("POST", "/saving-plans/{id}/activate", request ->
                deposit(state(server), plan(server, request), number(request, "amount"), "Initial deposit"));
        server.route("POST", "/saving-plans/{id}/auto-save/disable", request -> {
            JsonObject plan = plan(server, request);
            plan.addProperty("siOpted", "N");
            return plan;
        });
        server.route("POST", "/saving-plans/{id}/otp", request -> {
            JsonObject plan = plan(server, request);
            state(server).otps.put(plan.get("id").getAsString(), String.format("%06d", RANDOM.nextInt(1_000_000)));
            return Map.of("sent", true);
        });
        server.route("POST", "/saving-plans/{id}/otp/verify", request -> {
            State s = state(server);
            JsonObject plan = plan(server, request);
            String code = s.otps.get(plan.get("id").getAsString());
            if (code == null || !code.equals(request.string("otp"))) throw new StubServer.Failure(400, "Incorrect OTP, please try again");
            s.otps.remove(plan.get("id").getAsString());
            return deposit(s, plan, number(request, "amount"), "Long-term plan activated");
        });
        // A long-term plan's monthly amount and auto-save day; an OTP goes out to confirm them (verified above).
        server.route("POST", "/saving-plans/{id}/long-term", request -> {
            JsonObject plan = plan(server, request);
            int amount = number(request, "installmentAmount"), day = number(request, "autoSaveDay");
            boolean autoSave = "Y".equals(request.string("autoSaveEnabled"));
            if (amount < 100 || amount > 49000) throw new StubServer.Failure(400, "Save amount needs to be between 100 to 49000");
            if (autoSave && (day < 1 || day > 28)) throw new StubServer.Failure(400, "Choose a date from the 1st to the 28th");
            plan.addProperty("monthlyTargetAmount", amount);
            plan.addProperty("siAmount", amount);
            plan.addProperty("siFrequency", "30");
            plan.addProperty("siDate", autoSave ? String.valueOf(day) : "");
            plan.addProperty("siOpted", autoSave ? "Y" : "N");
            plan.addProperty("isOtpGenerated", true);
            state(server).otps.put(plan.get("id").getAsString(), String.format("%06d", RANDOM.nextInt(1_000_000)));
            return plan;
        });
    }
}
