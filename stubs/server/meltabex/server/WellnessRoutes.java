// Stand-in for the backend's wellness endpoints: the questionnaire (seed), the salary,
// the submitted answers and the score computed from them (points of the chosen options over the
// most the questions give), the checkpoint that follows (0 nothing submitted, 1 submitted, 2 budget
// set), budget, recipes, tips, learn and grow, smart tips, the reward the assessment earns (until claimed in rewards), the
// rewards token and a plan request. State is kept per phone number.
package meltabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WellnessRoutes {

    /** One user's wellness state. */
    public static final class User {
        public Integer salary;
        public Integer score;
        public Integer previousScore;
        /** The budget given since the last assessment (the checkpoint's step); the spending screens show the home user's budget. */
        public Long budget;
        public boolean planInProgress;
    }

    public static User user(StubServer server, String phone) {
        Map<String, User> all = server.state("wellness", ConcurrentHashMap::new);
        return all.computeIfAbsent(phone, p -> new User());
    }

    private static User user(StubServer server, StubServer.Request request) {
        return user(server, OnboardingRoutes.phone(server, request));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static User scored(StubServer server, StubServer.Request request) {
        User u = user(server, request);
        if (u.score == null) throw new StubServer.Failure(404, "Take the wellness assessment first");
        return u;
    }

    static void register(StubServer server) {
        JsonObject seed = server.seed("wellness");
        server.route("GET", "/wellness/checkpoint", request -> {
            User u = user(server, request);
            JsonObject profile = seed.getAsJsonObject("users").getAsJsonObject(OnboardingRoutes.phone(server, request));
            int checkpoint = u.budget != null ? 2 : u.score != null ? 1 : 0;
            return map("checkpoint", checkpoint, "locationSet", profile != null && profile.has("location"),
                    "questionnaireSubmitted", checkpoint == 1, "assessmentCompleted", checkpoint == 2,
                    "name", profile == null ? null : profile.get("name").getAsString());
        });
        server.route("GET", "/wellness/questionnaire", request -> map("questions", seed.get("questions")));
        server.route("GET", "/wellness/salary", request -> {
            Integer salary = user(server, request).salary;
            if (salary == null) throw new StubServer.Failure(404, "No salary given yet");
            return map("userSmartDecisionMetaInfo", map("smartMetaType", "SALARY", "userUpdatedValue", map("currency", "INR", "income", salary)));
        });
        server.route("POST", "/wellness/salary", request -> {
            JsonElement income = request.body.get("income");
            if (income == null || income.getAsInt() <= 0) throw new StubServer.Failure(400, "Enter your salary");
            user(server, request).salary = income.getAsInt();
            return map("userSmartDecisionMetaInfo", map("smartMetaType", "SALARY", "userUpdatedValue", map("currency", "INR", "income", income.getAsInt())));
        });
        server.route("POST", "/wellness/assessment", request -> {
            User u = user(server, request);
            if (u.salary == null) throw new StubServer.Failure(400, "Enter your salary first");
            int points = 0, most = 0;
            Map<String, JsonObject> byQuestion = new HashMap<>();
            for (JsonElement q : seed.getAsJsonArray("questions")) byQuestion.put(q.getAsJsonObject().get("question").getAsString(), q.getAsJsonObject());
            JsonArray items = request.body.getAsJsonArray("items");
            for (JsonElement item : items == null ? new JsonArray() : items) {
                JsonObject q = byQuestion.get(item.getAsJsonObject().get("question").getAsString());
                if (q == null) throw new StubServer.Failure(400, "Unknown question");
                int best = 0, chosen = -1;
                JsonElement answer = item.getAsJsonObject().getAsJsonArray("answers").get(0).getAsJsonObject().get("answer");
                for (JsonElement o : q.getAsJsonArray("options")) {
                    int p = o.getAsJsonObject().get("points").getAsInt();
                    best = Math.max(best, p);
                    if (answer != null && o.getAsJsonObject().get("option").getAsString().equals(answer.getAsString())) chosen = p;
                }
                if (chosen < 0) throw new StubServer.Failure(400, "Answer every question");
                points += chosen;
                most += best;
            }
            if (most == 0) throw new StubServer.Failure(400, "Answer every question");
            u.previousScore = u.score;
            u.score = Math.round(seed.get("maxScore").getAsInt() * (float) points / most);
            u.budget = null;
            return map("active", List.of(), "recommended", seed.get("recipes"));
        });
        server.route("GET", "/wellness/score", request -> {
            User u = scored(server, request);
            int max = seed.get("maxScore").getAsInt();
            String change = u.previousScore == null || u.previousScore.equals(u.score) ? null : u.score > u.previousScore ? "INCREASE" : "DECREASE";
            return map("wellnessScore", u.score, "maxScore", "/" + max,
                    "topUserPercentageMessage", "You are among the top " + Math.max(1, 100 - u.score * 100 / max) + "% of users",
                    "topUserPercentageMessageColor", u.score * 10 >= max * 7 ? "GREEN" : u.score * 10 >= max * 4 ? "YELLOW" : "RED",
                    "scoreChange", change);
        });
        server.route("POST", "/wellness/budget", request -> {
            User u = user(server, request);
            long budget = request.body.has("budget") ? request.body.get("budget").getAsLong() : 0;
            if (budget <= 0) throw new StubServer.Failure(400, "Enter a budget");
            HomeRoutes.user(server, request).budget = budget;
            if (u.score != null) u.budget = budget;
            return map("budget", budget);
        });
        server.route("GET", "/wellness/recipes", request -> {
            scored(server, request);
            return map("active", List.of(), "recommended", seed.get("recipes"));
        });
        server.route("GET", "/wellness/home", request -> {
            int score = scored(server, request).score;
            List<JsonObject> tips = new ArrayList<>();
            for (JsonElement t : seed.getAsJsonArray("tips")) {
                JsonObject tip = t.getAsJsonObject().deepCopy();
                tip.addProperty("isAchieved", score >= tip.get("requiredScore").getAsInt());
                tips.add(tip);
            }
            return map("id", "home", "tips", tips);
        });
        server.route("GET", "/wellness/learn-and-grow", request -> map("wellnessaScore", seed.get("learnAndGrow")));
        server.route("GET", "/wellness/smart-tips", request -> seed.get("smartTips"));
        server.route("GET", "/wellness/score-config", request ->
                map("config", scored(server, request).budget != null ? "enabled" : "disabled", "configType", "WELLNESS_SCORE", "id", "score-config"));
        server.route("GET", "/wellness/reward-check", request -> {
            User u = user(server, request);
            int amount = u.score != null ? seed.get("assessmentReward").getAsInt() : 0;
            return map("amount", amount, "id", UUID.randomUUID().toString(), "rewardType", "WELLNESS");
        });
        server.route("GET", "/wellness/reward-token", request -> {
            scored(server, request);
            return map("id", UUID.randomUUID().toString(), "token", UUID.randomUUID().toString(), "isExpired", false,
                    "neoUserId", OnboardingRoutes.phone(server, request));
        });
        server.route("POST", "/wellness/plan-request", request -> {
            User u = user(server, request);
            if (u.planInProgress) throw new StubServer.Failure(409, "A plan is being created");
            u.planInProgress = true;
            return map("inProgress", true);
        });
    }
}
