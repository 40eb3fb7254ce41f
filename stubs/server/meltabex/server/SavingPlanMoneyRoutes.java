// Stand-in for the backend's endpoints that move money on a saving plan and edit it: add funds
// from the bank account (confirmed by OTP) or by a UPI collect request (its status; the payer's UPI app
// answers it), auto-save, withdraw, close reasons (seed), close with OTP, plan updates and image uploads.
// Balances and plan state live in SavingPlanRoutes' state.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SavingPlanMoneyRoutes {

    /** Amounts waiting for their OTP (by plan), UPI collect requests (by transaction id), uploaded images. */
    public static final class State {
        public final Map<String, Integer> pending = new ConcurrentHashMap<>();
        public final Map<String, JsonObject> collects = new ConcurrentHashMap<>();
        public final Map<String, byte[]> images = new ConcurrentHashMap<>();
        final Map<String, String> closeReasons = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static State state(StubServer server) {
        return server.state("saving_plan_money", () -> {
            State s = new State();
            s.seed = server.seed("saving_plan_money");
            return s;
        });
    }

    private static JsonObject plan(StubServer server, String id, StubServer.Request request) {
        SavingPlanRoutes.State s = SavingPlanRoutes.state(server);
        JsonObject plan = id == null ? null : s.plans.get(id);
        String owner = request.token == null ? "" : request.token;
        if (plan == null || !owner.equals(s.owners.get(id))) throw new StubServer.Failure(404, "No such plan");
        return plan;
    }

    private static JsonObject plan(StubServer server, StubServer.Request request) {
        return plan(server, request.params.get("id"), request);
    }

    private static double number(JsonObject o, String name) {
        JsonElement e = o.get(name);
        try { return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble(); } catch (NumberFormatException x) { return 0; }
    }

    private static String text(StubServer.Request request, String name) {
        String v = request.string(name);
        return v == null ? "" : v.trim();
    }

    /** Moves [amount] into (or, negative, out of) the plan and lists it among its transactions. */
    private static JsonObject move(StubServer server, JsonObject plan, double amount, String description) {
        plan.addProperty("neoSavingPlanBalance", number(plan, "neoSavingPlanBalance") + amount);
        JsonObject txn = new JsonObject();
        txn.addProperty("id", UUID.randomUUID().toString());
        txn.addProperty("amount", amount);
        txn.addProperty("description", description);
        txn.addProperty("createdOn", System.currentTimeMillis());
        SavingPlanRoutes.state(server).transactions.computeIfAbsent(plan.get("id").getAsString(), k -> new ArrayList<>()).add(0, txn);
        return plan;
    }

    private static void sendOtp(StubServer server, JsonObject plan) {
        SavingPlanRoutes.state(server).otps.put(plan.get("id").getAsString(), String.format("%06d", RANDOM.nextInt(1_000_000)));
        plan.addProperty("isOtpGenerated", true);
    }

    private static void checkOtp(StubServer server, JsonObject plan, StubServer.Request request) {
        String id = plan.get("id").getAsString();
        String code = SavingPlanRoutes.state(server).otps.get(id);
        if (code == null || !code.equals(request.string("otp"))) throw new StubServer.Failure(406, "Incorrect OTP, please try again");
        SavingPlanRoutes.state(server).otps.remove(id);
    }

    /** The payer's UPI app answers a collect request: approved, the plan is credited; declined, its payment failed. */
    public static void answerCollect(StubServer server, String transactionId, boolean approved) {
        JsonObject txn = state(server).collects.get(transactionId);
        if (!"PENDING".equals(txn.get("status").getAsString())) return;
        txn.addProperty("status", approved ? "SUCCESS" : "FAILED");
        SavingPlanRoutes.state(server).plans.get(txn.get("planId").getAsString()).addProperty("subStatus", approved ? null : "FAILURE");
        if (approved) move(server, SavingPlanRoutes.state(server).plans.get(txn.get("planId").getAsString()), number(txn, "amount"), "Added by UPI");
    }

    static void register(StubServer server) {
        server.route("POST", "/saving-plans/{id}/add-funds", request -> {
            JsonObject plan = plan(server, request);
            int amount = (int) number(request.body, "amount");
            double room = number(plan, "targetAmount") - number(plan, "neoSavingPlanBalance");
            if (amount < 1 || amount > room) throw new StubServer.Failure(400, "You can add between ₹1 and ₹" + (int) room);
            String upi = text(request, "upi");
            if (upi.isEmpty()) {
                state(server).pending.put(plan.get("id").getAsString(), amount);
                sendOtp(server, plan);
                return plan;
            }
            if (!upi.matches("[\\w.\\-]+@[\\w.\\-]+")) throw new StubServer.Failure(400, "Enter a valid UPI ID");
            JsonObject txn = new JsonObject();
            String id = UUID.randomUUID().toString();
            txn.addProperty("id", id);
            txn.addProperty("status", "PENDING");
            txn.addProperty("amount", amount);
            txn.addProperty("planId", plan.get("id").getAsString());
            txn.addProperty("vpa", upi);
            state(server).collects.put(id, txn);
            plan.addProperty("lastTransactionId", id);
            plan.addProperty("subStatus", "PENDING");
            return plan;
        });
        server.route("POST", "/saving-plans/{id}/add-funds/confirm", request -> {
            JsonObject plan = plan(server, request);
            Integer amount = state(server).pending.get(plan.get("id").getAsString());
            if (amount == null) throw new StubServer.Failure(400, "Nothing to confirm");
            checkOtp(server, plan, request);
            state(server).pending.remove(plan.get("id").getAsString());
            return move(server, plan, amount, "Added from bank account");
        });
        server.route("GET", "/upi-transactions/{id}", request -> {
            JsonObject txn = state(server).collects.get(request.params.get("id"));
            if (txn == null) throw new StubServer.Failure(404, "No such transaction");
            plan(server, txn.get("planId").getAsString(), request);
            return Map.of("id", txn.get("id").getAsString(), "status", txn.get("status").getAsString());
        });
        server.route("PUT", "/saving-plans/{id}/auto-save", request -> {
            JsonObject plan = plan(server, request);
            if ("Y".equals(request.string("siOpted"))) {
                int frequency = (int) number(request.body, "siFrequency"), amount = (int) number(request.body, "siAmount");
                int max = (int) Math.min(49999, number(plan, "targetAmount") - number(plan, "neoSavingPlanBalance"));
                if (frequency != 1 && frequency != 7 && frequency != 30) throw new StubServer.Failure(400, "Choose how often to save");
                if (amount < 1 || amount > max) throw new StubServer.Failure(400, "Amount must be in range of ₹1 to ₹" + max);
                int weekDay = (int) number(request.body, "weekDay"), day = (int) number(request.body, "siDate");
                if (frequency == 7 && (weekDay < 1 || weekDay > 7)) throw new StubServer.Failure(400, "Choose a day of the week");
                if (frequency == 30 && (day < 1 || day > 28)) throw new StubServer.Failure(400, "Choose a date from the 1st to the 28th");
                plan.addProperty("siAmount", amount);
                plan.addProperty("siFrequency", String.valueOf(frequency));
                plan.addProperty("weekDay", weekDay);
                plan.addProperty("siDay", frequency == 30 ? String.valueOf(day) : "");
            }
            plan.addProperty("siOpted", "Y".equals(request.string("siOpted")) ? "Y" : "N");
            return plan;
        });
        server.route("PUT", "/saving-plans/{id}", request -> {
            JsonObject plan = plan(server, request);
            JsonObject b = request.body;
            if (b.has("neoSavingPlanName")) {
                if (text(request, "neoSavingPlanName").isEmpty()) throw new StubServer.Failure(400, "Enter a name for your plan");
                plan.addProperty("neoSavingPlanName", text(request, "neoSavingPlanName"));
            }
            if (b.has("targetAmount") && !b.get("targetAmount").isJsonNull()) {
                double target = number(b, "targetAmount"), current = Math.max(number(plan, "currentValue"), number(plan, "neoSavingPlanBalance"));
                if (target < 1000 || target <= current) throw new StubServer.Failure(400, "The target must be at least ₹1000 and above the plan's value");
                plan.addProperty("targetAmount", target);
            }
            if (b.has("tenureYears") && !b.get("tenureYears").isJsonNull()) {
                int months = (int) number(b, "tenureYears") * 12 + (int) number(b, "tenureMonths");
                if (months < 1 || months > 60) throw new StubServer.Failure(400, "A plan lasts 1 to 60 months");
                plan.addProperty("tenureYears", text(request, "tenureYears"));
                plan.addProperty("tenureMonths", text(request, "tenureMonths"));
            }
            if (b.has("durationType")) plan.add("durationType", b.get("durationType"));
            if (!text(request, "imgUrl").isEmpty()) plan.addProperty("imgUrl", text(request, "imgUrl"));
            if (!text(request, "siOpted").isEmpty()) plan.addProperty("siOpted", text(request, "siOpted"));
            if (b.has("siDate")) plan.addProperty("siDay", text(request, "siDate"));
            if (number(b, "monthlyTargetAmount") > 0) plan.addProperty("monthlyTargetAmount", number(b, "monthlyTargetAmount"));
            return plan;
        });
        server.route("POST", "/saving-plans/{id}/withdraw", request -> {
            JsonObject plan = plan(server, request);
            int amount = (int) number(request.body, "amount"), max = (int) number(plan, "neoSavingPlanBalance") - 100;
            if (amount < 50 || amount > max) throw new StubServer.Failure(400, "You can withdraw between ₹50 and ₹" + Math.max(max, 0));
            return move(server, plan, -amount, text(request, "description"));
        });
        server.route("GET", "/saving-plans/{id}/close-reasons", request -> {
            plan(server, request);
            return state(server).seed.get("closeReasons");
        });
        server.route("POST", "/saving-plans/{id}/close-request", request -> {
            JsonObject plan = plan(server, request);
            String reason = text(request, "reason");
            boolean known = false;
            for (JsonElement e : state(server).seed.getAsJsonArray("closeReasons")) known |= e.getAsString().equals(reason);
            if (!known) throw new StubServer.Failure(400, "Choose a reason");
            if (reason.equals("Other") && text(request, "otherReason").isEmpty()) throw new StubServer.Failure(400, "Tell us why you are closing the plan");
            if ("CANCELLED".equals(plan.get("status").getAsString())) throw new StubServer.Failure(400, "The plan is already closed");
            state(server).closeReasons.put(plan.get("id").getAsString(), reason.equals("Other") ? text(request, "otherReason") : reason);
            sendOtp(server, plan);
            return Map.of("accountExists", true);
        });
        server.route("POST", "/saving-plans/{id}/close", request -> {
            JsonObject plan = plan(server, request);
            if (!state(server).closeReasons.containsKey(plan.get("id").getAsString())) throw new StubServer.Failure(400, "Tell us why you are closing the plan");
            checkOtp(server, plan, request);
            move(server, plan, -number(plan, "neoSavingPlanBalance"), "Plan closed: " + state(server).closeReasons.remove(plan.get("id").getAsString()));
            plan.addProperty("status", "CANCELLED");
            plan.addProperty("isActive", false);
            plan.addProperty("iwishCloseDate", System.currentTimeMillis());
            plan.addProperty("siOpted", "N");
            return plan;
        });
        server.route("POST", "/images", request -> {
            byte[] data;
            try { data = Base64.getDecoder().decode(text(request, "data")); } catch (IllegalArgumentException e) { throw new StubServer.Failure(400, "Not an image"); }
            if (data.length == 0) throw new StubServer.Failure(400, "Not an image");
            String id = UUID.randomUUID() + "-" + text(request, "name");
            state(server).images.put(id, data);
            return Map.of("url", "images/" + id);
        });
    }
}
