// Stand-in for the backend's wallet endpoints: wallet saving plans (a financial freedom
// plan submitted, a save-for-something plan saved), their payments (what the payment gateway reports),
// transactions and withdrawals, and the goal categories (seed). Plans belong to the session token.
package meltabex.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WalletRoutes {

    public static final class State {
        public final Map<String, JsonObject> plans = new ConcurrentHashMap<>();
        public final Map<String, String> owners = new ConcurrentHashMap<>();
        public final Map<String, List<JsonObject>> transactions = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    public static State state(StubServer server) {
        return server.state("wallet", () -> {
            State s = new State();
            s.seed = server.seed("wallet");
            return s;
        });
    }

    private static JsonObject plan(StubServer server, StubServer.Request request) {
        State s = state(server);
        JsonObject plan = s.plans.get(request.params.get("id"));
        if (plan == null || !request.owner().equals(s.owners.get(plan.get("id").getAsString()))) throw new StubServer.Failure(404, "No such plan");
        return plan;
    }

    private static double number(String v) {
        try { return v == null || v.isBlank() ? 0 : Double.parseDouble(v.trim().split(" ")[0]); } catch (NumberFormatException e) { return 0; }
    }

    private static JsonObject create(StubServer server, StubServer.Request request, String name, String type, double target, int months) {
        JsonObject plan = new JsonObject();
        String id = UUID.randomUUID().toString();
        plan.addProperty("id", id);
        plan.addProperty("neoSavingPlanName", name);
        plan.addProperty("planType", type);
        plan.addProperty("targetAmount", target);
        plan.addProperty("neoSavingPlanBalance", 0.0);
        plan.addProperty("durationInDays", months * 30);
        plan.addProperty("status", "INITIATED");
        plan.addProperty("createdOn", System.currentTimeMillis());
        State s = state(server);
        s.plans.put(id, plan);
        s.owners.put(id, request.owner());
        return plan;
    }

    /** Adds [amount] (negative: a withdrawal) to the plan's balance and lists it as a transaction. */
    private static JsonObject book(State s, JsonObject plan, double amount, String description) {
        plan.addProperty("neoSavingPlanBalance", plan.get("neoSavingPlanBalance").getAsDouble() + amount);
        JsonObject txn = new JsonObject();
        txn.addProperty("id", UUID.randomUUID().toString());
        txn.addProperty("amount", amount);
        txn.addProperty("description", description);
        txn.addProperty("createdOn", System.currentTimeMillis());
        s.transactions.computeIfAbsent(plan.get("id").getAsString(), k -> new ArrayList<>()).add(0, txn);
        return plan;
    }

    static void register(StubServer server) {
        server.route("GET", "/wallet/categories", request -> state(server).seed.get("categories"));
        server.route("GET", "/wallet/plans", request -> {
            State s = state(server);
            List<JsonObject> mine = new ArrayList<>();
            s.plans.forEach((id, p) -> { if (request.owner().equals(s.owners.get(id))) mine.add(p); });
            mine.sort((a, b) -> Long.compare(b.get("createdOn").getAsLong(), a.get("createdOn").getAsLong()));
            return mine;
        });
        // A financial freedom plan: the amount is its target.
        server.route("POST", "/wallet/plans/submit", request -> {
            double amount = number(request.string("amount"));
            if (amount <= 0) throw new StubServer.Failure(400, "Enter an amount");
            String name = request.string("planName");
            return create(server, request, name == null || name.isBlank() ? "Financial freedom" : name.replace('-', ' '),
                    "FINANCIAL_FREEDOM", amount, (int) number(request.string("maxMonths")));
        });
        // A save-for-something plan: the goal, its amount and duration; the first month's saving is paid now.
        server.route("POST", "/wallet/plans", request -> {
            String goal = request.string("goal");
            if (goal == null || goal.isBlank()) throw new StubServer.Failure(400, "Select a goal");
            double amount = number(request.string("amount"));
            if (amount < state(server).seed.get("minimumGoalAmount").getAsInt()) throw new StubServer.Failure(400, "The minimum amount is ₹100");
            int months = (int) number(request.string("yearsText")) * 12 + (int) number(request.string("monthsPart"));
            if (months < 1) throw new StubServer.Failure(400, "Choose a duration");
            String title = request.string("title");
            JsonObject plan = create(server, request, title == null || title.isBlank() ? "Saving for " + goal : title, "GOAL", amount, months);
            return Map.of("savingPlanId", plan.get("id").getAsString(), "walletContribution", String.valueOf((int) amount / months));
        });
        server.route("GET", "/wallet/plans/{id}", request -> plan(server, request));
        server.route("GET", "/wallet/plans/{id}/transactions", request ->
                state(server).transactions.getOrDefault(plan(server, request).get("id").getAsString(), List.of()));
        // What the payment gateway reports for a paid order: the plan is credited and active.
        server.route("POST", "/wallet/plans/{id}/payments", request -> {
            State s = state(server);
            double amount = number(request.string("amount"));
            if (amount < s.seed.get("minimumPayment").getAsInt()) throw new StubServer.Failure(400, "The minimum amount is ₹50");
            JsonObject plan = plan(server, request);
            plan.addProperty("status", "ACTIVE");
            return book(s, plan, amount, "Money added");
        });
        server.route("POST", "/wallet/plans/{id}/withdraw", request -> {
            JsonObject plan = plan(server, request);
            double amount = number(request.string("amount"));
            if (amount <= 0) throw new StubServer.Failure(400, "Enter an amount");
            if (amount > plan.get("neoSavingPlanBalance").getAsDouble()) throw new StubServer.Failure(400, "You can withdraw at most your balance");
            return book(state(server), plan, -amount, "Withdrawal to your bank account");
        });
    }
}
