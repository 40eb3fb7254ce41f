// Stand-in for the backend's mutual-fund endpoints: schemes and NAV (seed), payment
// orders for a plan's save and their status, saved UPI ids, PAN → KYC status (seed registry) and
// KYC retry, the documents step, exit load computed from the amount and the days held, withdraw
// and close, and auto-save mandates (an approved one turns the plan's auto-save on). Plans are the
// saving-plan area's (SavingPlanRoutes' state); a paid order adds to the balance.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MutualFundRoutes {

    /** Orders by number, each user's saved UPI ids (by session token). */
    public static final class State {
        public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
        public final Map<String, CopyOnWriteArrayList<String>> upis = new ConcurrentHashMap<>();
        /** Each user's MF account: type, pan, kycStatus (1 ready, 2/3 agency down, 4 application) and kycInfo. */
        public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
        /** The users who have their documents ready. */
        public final Set<String> documentsReady = ConcurrentHashMap.newKeySet();
        /** The approved auto-save mandates ("owner upi"). */
        public final Set<String> mandates = ConcurrentHashMap.newKeySet();
        JsonObject seed;
    }

    public static State state(StubServer server) {
        return server.state("mutual_fund", () -> {
            State s = new State();
            s.seed = server.seed("mutual_fund");
            return s;
        });
    }

    /** The plan's scheme (its schemeId), else the first one. */
    static JsonObject scheme(StubServer server, JsonObject plan) {
        String id = plan != null && plan.has("schemeId") ? plan.get("schemeId").getAsString() : null;
        for (JsonElement e : state(server).seed.getAsJsonArray("schemes"))
            if (id == null || e.getAsJsonObject().get("schCode").getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubServer.Failure(400, "Unknown scheme");
    }

    static double amount(StubServer.Request request, String name) {
        try { return Double.parseDouble(request.string(name)); } catch (RuntimeException e) { throw new StubServer.Failure(400, "Enter an amount"); }
    }

    private static JsonObject order(StubServer server, StubServer.Request request) {
        JsonObject order = state(server).orders.get(request.params.get("id"));
        if (order == null || !request.owner().equals(order.get("owner").getAsString())) throw new StubServer.Failure(404, "No such order");
        return order;
    }

    private static JsonObject application(String status) {
        JsonObject info = new JsonObject();
        info.addProperty("id", UUID.randomUUID().toString());
        info.addProperty("status", status);
        return info;
    }

    private static JsonObject ownPlan(StubServer server, StubServer.Request request) {
        SavingPlanRoutes.State plans = SavingPlanRoutes.state(server);
        JsonObject plan = plans.plans.get(request.params.get("id"));
        if (plan == null || !request.owner().equals(plans.owners.get(request.params.get("id")))) throw new StubServer.Failure(404, "No such plan");
        return plan;
    }

    /** The scheme's exit load as a percentage (exitLoadPercent 0.007 gives 0.7). */
    static double loadPercent(JsonObject scheme) {
        return java.math.BigDecimal.valueOf(scheme.get("exitLoadPercent").getAsDouble()).movePointRight(2).doubleValue();
    }

    /** The scheme's exit load on [amount]: charged while the money is held fewer days than the scheme's exitLoadDays. */
    static Map<String, Object> exitLoad(StubServer server, JsonObject plan, double amount) {
        JsonObject scheme = scheme(server, plan);
        long since = plan.has("firstSaveOn") ? plan.get("firstSaveOn").getAsLong() : plan.get("createdOn").getAsLong();
        int held = (int) ((System.currentTimeMillis() - since) / 86_400_000L), days = scheme.get("exitLoadDays").getAsInt();
        double fee = held < days ? Math.round(amount * scheme.get("exitLoadPercent").getAsDouble() * 100) / 100.0 : 0;
        return Map.of("exitLoad", String.valueOf(fee), "popUpFlag", fee > 0 ? "Y" : "N", "waitingDaysToAvoidFee", Math.max(0, days - held),
                "exitLoadInfo", fee > 0 ? "An exit load of " + loadPercent(scheme) + "% applies for " + days + " days after you save." : "No exit load applies.");
    }

    static void register(StubServer server) {
        server.route("POST", "/mutual-funds/steps/documents", request -> {
            state(server).documentsReady.add(request.owner());
            return Map.of("step", "DOCUMENTS", "status", "COMPLETED");
        });
        // The plan with its fund's figures: NAV, units, value, IMPS limit, minimums and the exit load now.
        server.route("GET", "/mutual-funds/plans/{id}", request -> {
            JsonObject plan = ownPlan(server, request).deepCopy(), scheme = scheme(server, plan);
            double units = plan.has("units") ? plan.get("units").getAsDouble() : 0, nav = scheme.get("nav").getAsDouble();
            Map<String, Object> load = exitLoad(server, plan, 1);
            plan.addProperty("currentNav", nav);
            plan.addProperty("balanceUnits", units);
            plan.addProperty("currentValue", plan.get("neoSavingPlanBalance").getAsDouble());
            plan.addProperty("impsLimit", Math.min(scheme.get("impsLimit").getAsDouble(), plan.get("neoSavingPlanBalance").getAsDouble()));
            plan.addProperty("exitLoad", Double.parseDouble((String) load.get("exitLoad")) > 0 ? loadPercent(scheme) : 0);
            plan.addProperty("waitingDaysToAvoidFee", (Integer) load.get("waitingDaysToAvoidFee"));
            plan.addProperty("exitLoadInfo", (String) load.get("exitLoadInfo"));
            plan.add("schemeDetails", server.gson.toJsonTree(Map.of("schCode", scheme.get("schCode").getAsString(), "schName", scheme.get("schName").getAsString(),
                    "minLumpsumAmt", scheme.get("minLumpsumAmt").getAsDouble(), "minRedeemAmt", scheme.get("minRedeemAmt").getAsDouble())));
            return plan;
        });
        // The folio's bank account (set when the folio is created), else none.
        server.route("GET", "/mutual-funds/bank-details", request -> {
            JsonObject account = state(server).accounts.get(request.owner());
            return account != null && account.has("bank") ? account.get("bank") : Map.of();
        });
        server.route("GET", "/mutual-funds/close-reasons", request -> state(server).seed.get("closeReasons"));
        server.route("POST", "/mutual-funds/plans/{id}/exit-load", request -> exitLoad(server, ownPlan(server, request), amount(request, "amount")));
        // Withdraws [amount] (by "imps" within the scheme's limit, or "normal"); all of it with a reason closes the plan.
        server.route("POST", "/mutual-funds/plans/{id}/withdraw", request -> {
            JsonObject plan = ownPlan(server, request), scheme = scheme(server, plan);
            double amount = amount(request, "amount"), balance = plan.get("neoSavingPlanBalance").getAsDouble();
            if (amount <= 0 || amount > balance) throw new StubServer.Failure(400, "You can withdraw up to ₹" + balance);
            if (amount < balance && amount < scheme.get("minRedeemAmt").getAsDouble()) throw new StubServer.Failure(400, "The minimum withdrawal is ₹" + scheme.get("minRedeemAmt").getAsInt());
            if ("imps".equals(request.string("method")) && amount > scheme.get("impsLimit").getAsDouble()) throw new StubServer.Failure(400, "Instant withdrawals are limited to ₹" + scheme.get("impsLimit").getAsInt());
            String reason = request.string("reason");
            boolean close = amount == balance && reason != null && !reason.isBlank();
            plan.addProperty("neoSavingPlanBalance", balance - amount);
            plan.addProperty("lastExitLoad", Double.parseDouble((String) exitLoad(server, plan, amount).get("exitLoad")));
            if (close) { plan.addProperty("status", "CANCELLED"); plan.addProperty("isActive", false); plan.addProperty("lastModifiedOn", System.currentTimeMillis()); plan.addProperty("closeReason", reason); }
            return plan;
        });
        // The PAN is looked up at the KYC registration agency (seed): registered → ready, else a video KYC application.
        server.route("POST", "/mutual-funds/pan", request -> {
            String pan = request.string("pan");
            if (pan == null || !pan.matches("[A-Z]{5}[0-9]{4}[A-Z]")) throw new StubServer.Failure(400, "Enter a valid PAN");
            JsonObject account = new JsonObject();
            account.addProperty("type", "MUTUAL_FUNDS");
            account.addProperty("pan", pan);
            boolean registered = state(server).seed.getAsJsonArray("kycRegistered").contains(new com.google.gson.JsonPrimitive(pan));
            account.addProperty("kycStatus", registered ? "1" : "4");
            if (!registered) account.add("kycInfo", application("DRAFT"));
            state(server).accounts.put(request.owner(), account);
            return account;
        });
        server.route("GET", "/mutual-funds/investments", request -> {
            JsonObject account = state(server).accounts.get(request.owner());
            return account == null ? List.of() : List.of(account);
        });
        server.route("POST", "/mutual-funds/kyc/{id}/retry", request -> {
            JsonObject account = state(server).accounts.get(request.owner());
            if (account == null || !account.has("kycInfo") || !account.getAsJsonObject("kycInfo").get("id").getAsString().equals(request.params.get("id")))
                throw new StubServer.Failure(404, "No such KYC application");
            if (!"REJECTED".equals(account.getAsJsonObject("kycInfo").get("status").getAsString())) throw new StubServer.Failure(409, "The application is not rejected");
            account.add("kycInfo", application("DRAFT"));
            return account;
        });
        server.route("GET", "/mutual-funds/schemes", request -> state(server).seed.get("schemes"));
        server.route("GET", "/mutual-funds/upis", request -> state(server).upis.getOrDefault(request.owner(), new CopyOnWriteArrayList<>()));
        // The signed-in user's own name, email and mobile (their onboarding profile).
        server.route("GET", "/mutual-funds/personal-details", request -> {
            JsonObject user = OnboardingRoutes.state(server).users.get(OnboardingRoutes.phone(server, request));
            return Map.of("fullName", user.has("fullName") ? user.get("fullName").getAsString() : "",
                    "email", user.has("email") ? user.get("email").getAsString() : "", "mobile", user.get("phoneNumber").getAsString());
        });
        server.route("POST", "/mutual-funds/orders", request -> {
            String mode = request.string("mode");
            if (!Set.of("I", "DC", "UPI").contains(mode)) throw new StubServer.Failure(400, "Choose how to pay");
            String vpa = request.string("vpa");
            if ("UPI".equals(mode) && (vpa == null || !vpa.matches("[\\w.\\-]+@\\w+"))) throw new StubServer.Failure(400, "Please add a valid UPI id");
            String planId = request.string("planId");
            JsonObject plan = planId == null ? null : SavingPlanRoutes.state(server).plans.get(planId);
            if (planId != null && (plan == null || !request.owner().equals(SavingPlanRoutes.state(server).owners.get(planId)))) throw new StubServer.Failure(404, "No such plan");
            double amount = amount(request, "amount"), min = scheme(server, plan).get("minLumpsumAmt").getAsDouble();
            if (amount < min) throw new StubServer.Failure(400, "Amount must be minimum ₹" + (int) min);
            String number = UUID.randomUUID().toString();
            JsonObject order = new JsonObject();
            order.addProperty("orderNumber", number);
            order.addProperty("status", "PENDING");
            order.addProperty("amount", amount);
            order.addProperty("mode", mode);
            if (planId != null) order.addProperty("planId", planId);
            if (!"UPI".equals(mode)) order.addProperty("url", "https://payments.example/pay/" + number);
            else state(server).upis.computeIfAbsent(request.owner(), k -> new CopyOnWriteArrayList<>()).addIfAbsent(vpa);
            order.addProperty("owner", request.owner());
            state(server).orders.put(number, order);
            return order;
        });
        server.route("GET", "/mutual-funds/orders/{id}", request -> order(server, request));
        // The payer's part (the UPI app or the bank's page): approves or declines a pending order.
        server.route("POST", "/mutual-funds/orders/{id}/pay", request -> {
            JsonObject order = order(server, request);
            if (!"PENDING".equals(order.get("status").getAsString())) throw new StubServer.Failure(409, "The order is " + order.get("status").getAsString());
            boolean paid = !"FAILED".equals(request.string("status"));
            order.addProperty("status", paid ? "SUCCESS" : "FAILED");
            if (order.has("upi")) { if (paid) startAutoSave(server, order); return order; }
            JsonObject plan = order.has("planId") ? SavingPlanRoutes.state(server).plans.get(order.get("planId").getAsString()) : null;
            if (paid && plan != null) {
                if (!plan.has("firstSaveOn")) plan.addProperty("firstSaveOn", System.currentTimeMillis());
                double units = order.get("amount").getAsDouble() / scheme(server, plan).get("nav").getAsDouble();
                plan.addProperty("neoSavingPlanBalance", plan.get("neoSavingPlanBalance").getAsDouble() + order.get("amount").getAsDouble());
                plan.addProperty("units", (plan.has("units") ? plan.get("units").getAsDouble() : 0) + units);
                plan.addProperty("status", "ACTIVE");
                plan.addProperty("isActive", true);
            }
            return order;
        });
        // Auto-save by UPI. A UPI id with an approved mandate starts it at once; another gets a mandate to approve.
        server.route("POST", "/mutual-funds/plans/{id}/auto-save", request -> {
            JsonObject plan = ownPlan(server, request);
            String upi = request.string("upi"), type = request.string("type"), start = request.string("startDate");
            if (!"UPI".equals(request.string("mode")) || upi == null || !upi.matches("[\\w.\\-]+@\\w+")) throw new StubServer.Failure(400, "Please add a valid UPI id");
            state(server).upis.computeIfAbsent(request.owner(), k -> new CopyOnWriteArrayList<>()).addIfAbsent(upi);
            JsonObject order = new JsonObject();
            order.addProperty("orderNumber", UUID.randomUUID().toString());
            order.addProperty("planId", request.params.get("id"));
            order.addProperty("upi", upi);
            order.addProperty("type", type == null || type.isBlank() ? "MONTHLY" : type);
            order.addProperty("startDate", start == null || start.isBlank() ? java.time.LocalDate.now().toString() : start);
            order.addProperty("owner", request.owner());
            boolean approved = state(server).mandates.contains(request.owner() + " " + upi);
            order.addProperty("status", approved ? "SUCCESS" : "PENDING");
            if (approved) startAutoSave(server, order); else state(server).orders.put(order.get("orderNumber").getAsString(), order);
            return order;
        });
        // MF onboarding — the steps, the Signzy link, folio details and the folio's OTP.
        OnboardingSteps.register(server);
    }

    /** The mandate approved: the plan saves from its UPI id by its frequency from its start date. */
    private static void startAutoSave(StubServer server, JsonObject mandate) {
        state(server).mandates.add(mandate.get("owner").getAsString() + " " + mandate.get("upi").getAsString());
        JsonObject plan = SavingPlanRoutes.state(server).plans.get(mandate.get("planId").getAsString());
        plan.addProperty("siOpted", "Y");
        plan.addProperty("siFrequency", mandate.get("type").getAsString());
        plan.addProperty("siDate", mandate.get("startDate").getAsString());
    }
}
