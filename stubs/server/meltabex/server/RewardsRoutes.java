// Stand-in for the backend's rewards and referral endpoints: the user's rewards per type
// (claimed once each, to a verified UPI id), the header computed from them with the wellness score
// the wellness endpoints computed for the user (none before the assessment), the UPI ids the user
// has used, the referral code, and the referral balances computed from the referrals and claims.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RewardsRoutes {

    /** One user's rewards, referrals, referral claims, UPI ids used and verified. */
    public static final class Account {
        public final List<JsonObject> rewards = new CopyOnWriteArrayList<>();
        public final List<JsonObject> referrals = new CopyOnWriteArrayList<>();
        public final List<Double> claims = new CopyOnWriteArrayList<>();
        public final List<String> vpaIds = new CopyOnWriteArrayList<>();
        public final Set<String> verified = ConcurrentHashMap.newKeySet();
    }

    public static final class State {
        public final Map<String, Account> accounts = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    public static State state(StubServer server) {
        return server.state("rewards", () -> {
            State s = new State();
            s.seed = server.seed("rewards");
            JsonObject users = s.seed.getAsJsonObject("users");
            for (String phone : users.keySet()) {
                JsonObject u = users.getAsJsonObject(phone);
                Account a = account(s, phone);
                u.getAsJsonArray("rewards").forEach(e -> a.rewards.add(e.getAsJsonObject().deepCopy()));
                u.getAsJsonArray("referrals").forEach(e -> a.referrals.add(e.getAsJsonObject()));
                u.getAsJsonArray("vpaIds").forEach(e -> a.vpaIds.add(e.getAsString()));
            }
            return s;
        });
    }

    private static Account account(State s, String phone) {
        return s.accounts.computeIfAbsent(phone, p -> new Account());
    }

    private static Account account(StubServer server, StubServer.Request request) {
        return account(state(server), OnboardingRoutes.phone(server, request));
    }

    /** The user's wellness score, computed from their answers by the wellness endpoints; null before the assessment. */
    private static Integer score(StubServer server, StubServer.Request request) {
        return WellnessRoutes.user(server, OnboardingRoutes.phone(server, request)).score;
    }

    private static double sum(List<JsonObject> items, String status) {
        return items.stream().filter(i -> i.get("status").getAsString().equals(status)).mapToDouble(i -> i.get("amount").getAsDouble()).sum();
    }

    private static long count(List<JsonObject> items, String status) {
        return items.stream().filter(i -> i.get("status").getAsString().equals(status)).count();
    }

    private static String rupees(double amount) {
        return "₹" + (amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount));
    }

    /** A UPI id the user typed: refused unless it has the form name@bank; accepted ones are remembered. */
    private static Map<String, Object> verify(StubServer server, StubServer.Request request, Account a) {
        String upi = request.string("upi");
        if (upi == null || !upi.matches(state(server).seed.get("upiPattern").getAsString()))
            throw new StubServer.Failure(400, "Enter a valid UPI ID");
        a.verified.add(upi);
        return Map.of("vpaId", upi, "isVerified", true, "isActive", true, "name",
                OnboardingRoutes.state(server).users.get(OnboardingRoutes.phone(server, request)).get("fullName").getAsString());
    }

    /** The UPI id a claim goes to: it must have been verified; it joins the user's ids. */
    private static String payee(StubServer.Request request, Account a) {
        String upi = request.string("upi");
        if (upi == null || !a.verified.contains(upi)) throw new StubServer.Failure(400, "Verify the UPI ID first");
        if (!a.vpaIds.contains(upi)) a.vpaIds.add(upi);
        return upi;
    }

    private static double available(Account a) {
        return sum(a.referrals, "EARNED") - a.claims.stream().mapToDouble(Double::doubleValue).sum();
    }

    static void register(StubServer server) {
        server.route("GET", "/rewards/header", request -> {
            Account a = account(server, request);
            Map<String, Object> header = new HashMap<>();
            header.put("title", "Your rewards");
            Integer score = score(server, request);
            if (score != null) header.put("score", String.valueOf(score));
            header.put("type1", rupees(sum(a.rewards, "CLAIMED")) + " claimed");
            header.put("type2", rupees(sum(a.rewards, "ELIGIBLE")) + " to claim");
            return header;
        });
        server.route("GET", "/rewards", request -> {
            Account a = account(server, request);
            String type = request.query.get("type");
            List<JsonObject> eligible = new ArrayList<>(), claimed = new ArrayList<>();
            for (JsonObject r : a.rewards) {
                if (type != null && !type.equals(r.get("type").getAsString())) continue;
                (r.get("status").getAsString().equals("ELIGIBLE") ? eligible : claimed).add(r);
            }
            JsonElement message = type == null ? null : state(server).seed.getAsJsonObject("messages").get(type);
            return Map.of("eligibleRewards", eligible, "claimedRewards", claimed, "vpaIds", a.vpaIds,
                    "score", Objects.requireNonNullElse(score(server, request), 0), "displayMessage", message == null ? "" : message.getAsString());
        });
        server.route("GET", "/rewards/how-it-works", request -> {
            JsonElement steps = state(server).seed.getAsJsonObject("howItWorks").get(String.valueOf(request.query.get("type")));
            if (steps == null) throw new StubServer.Failure(404, "No such reward type");
            return Map.of("steps", steps);
        });
        server.route("POST", "/rewards/upi/verify", request -> verify(server, request, account(server, request)));
        server.route("POST", "/rewards/claim", request -> {
            Account a = account(server, request);
            JsonObject reward = a.rewards.stream().filter(r -> r.get("id").getAsString().equals(request.string("rewardId")))
                    .findFirst().orElseThrow(() -> new StubServer.Failure(404, "No such reward"));
            String upi;
            synchronized (reward) {
                if (!reward.get("status").getAsString().equals("ELIGIBLE")) throw new StubServer.Failure(400, "This reward is already claimed");
                upi = payee(request, a);
                reward.addProperty("status", "CLAIMED");
            }
            return Map.of("id", UUID.randomUUID().toString(), "rewardId", reward.get("id").getAsString(),
                    "amount", reward.get("amount").getAsInt(), "status", "CLAIMED", "references", upi);
        });

        server.route("GET", "/referral", request -> {
            JsonObject user = OnboardingRoutes.state(server).users.get(OnboardingRoutes.phone(server, request));
            JsonObject seed = state(server).seed.getAsJsonObject("referral");
            String code = ("MLX" + user.get("id").getAsString().replaceAll("\\W", "")).toUpperCase();
            String link = seed.get("link").getAsString() + code;
            return Map.of("refferalCode", code, "channelLink", link, "descrription", seed.get("description").getAsString(),
                    "userShareDescription", String.format(seed.get("share").getAsString(), code, link), "neoUserId", user.get("id").getAsString());
        });
        server.route("GET", "/referral/reward", request -> {
            Account a = account(server, request);
            double earned = sum(a.referrals, "EARNED");
            int max = state(server).seed.getAsJsonObject("referral").get("maxRewardPerMonth").getAsInt();
            return Map.of("availableBalance", available(a), "totalClaimedAmount", earned - available(a),
                    "pendingBalance", (int) sum(a.referrals, "PENDING"), "processingBalance", 0, "maxRewardPerMonth", max,
                    "exceeding", earned >= max, "exceedInfoText", "You can earn up to " + rupees(max) + " a month");
        });
        server.route("GET", "/referral/history", request -> {
            Account a = account(server, request);
            List<Map<String, Object>> history = new ArrayList<>();
            for (int i = a.referrals.size() - 1; i >= 0; i--) {
                JsonObject r = a.referrals.get(i);
                String status = r.get("status").getAsString();
                history.add(Map.of("id", r.get("id").getAsString(), "date", r.get("date").getAsString(),
                        "description", r.get("name").getAsString() + (status.equals("EARNED") ? " started a saving plan"
                                : status.equals("PENDING") ? " joined: reward pending" : " joined: no reward"),
                        "earnedAmount", status.equals("EARNED") ? rupees(r.get("amount").getAsDouble()) : "₹0",
                        "campaignPeriod", "2026"));
            }
            String size = request.query.get("size");
            List<Map<String, Object>> page = size == null ? history : history.subList(0, Math.min(history.size(), Integer.parseInt(size)));
            long plans = a.referrals.stream().filter(r -> r.get("savingPlan").getAsBoolean()).count();
            return Map.of("referrals", Map.of("history", page, "totalSize", history.size(), "referralCount", history.size(), "savingPlanCount", plans));
        });
        server.route("GET", "/referral/pending", request -> {
            Account a = account(server, request);
            double pending = sum(a.referrals, "PENDING");
            return Map.of("pendingBalance", (int) pending, "pendingPlanCount", count(a.referrals, "PENDING"),
                    "failedPlanCount", count(a.referrals, "FAILED"),
                    "savingPlanCount", a.referrals.stream().filter(r -> r.get("savingPlan").getAsBoolean()).count(),
                    "title", rupees(pending) + " on the way",
                    "descriptions", "A reward is paid once your friend's saving plan is active");
        });
        server.route("GET", "/referral/upi", request -> Map.of("vpaIds", account(server, request).vpaIds, "pastDays", 0));
        server.route("POST", "/referral/upi/verify", request -> verify(server, request, account(server, request)));
        server.route("POST", "/referral/claim", request -> {
            Account a = account(server, request);
            JsonElement amount = request.body.get("amount");
            synchronized (a) {
                double value = amount == null ? 0 : amount.getAsDouble();
                if (value <= 0 || value > available(a)) throw new StubServer.Failure(400, "You can claim up to " + rupees(available(a)));
                String upi = payee(request, a);
                a.claims.add(value);
                return Map.of("id", UUID.randomUUID().toString(), "claimedAmount", value, "balanceAmount", available(a),
                        "claimedVPA", upi, "status", "SUCCESS", "processed", true);
            }
        });
    }
}
