// Stand-in for the backend's home endpoints: the home summary (its first smart tip names the
// category that took most of last month's spends), bank SMS upload (each SMS
// is read for its amount, direction, merchant and available balance, and the merchant is matched
// to a category by the seed's keywords), the month's spending by category, paged transactions,
// recategorizing, the user's one budget (also set by wellness/budget) and its history, dismissed nudges,
// blogs, credit options and notifications.
package meltabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HomeRoutes {

    private static final Pattern AMOUNT = Pattern.compile("(?i)(?:rs\\.?|inr|₹)\\s*([\\d,]+(?:\\.\\d{1,2})?)");
    private static final Pattern DEBIT = Pattern.compile("(?i)\\b(debited|spent|paid|sent|withdrawn|purchase)\\b");
    private static final Pattern CREDIT = Pattern.compile("(?i)\\b(credited|received|deposited)\\b");
    private static final Pattern MERCHANT = Pattern.compile(
            "(?i)\\b(?:at|to|towards|from)\\s+([A-Za-z][A-Za-z0-9@&*' _-]{1,40}?)(?=\\s+(?:on|via|ref|using|for|avl|from)\\b|[.,;]|$)");
    private static final Pattern BALANCE = Pattern.compile("(?i)avl\\.?\\s*bal(?:ance)?[:\\s]*(?:rs\\.?|inr|₹)\\s*([\\d,]+(?:\\.\\d{1,2})?)");
    private static final Pattern ACCOUNT = Pattern.compile("(?i)a/?c\\s*(?:no\\.?\\s*)?[x*]*(\\d{4})");

    /** A transaction read from one SMS: negative amounts are spends. */
    public static final class Txn {
        public long id;
        public String merchant;
        double amount;
        long date;
        String sms;
        public String status;
        public int categoryId;
    }

    /** One user's home data. */
    public static final class User {
        public final List<Txn> txns = new ArrayList<>();
        final Map<String, Double> balances = new ConcurrentHashMap<>();
        public final Set<String> dismissed = ConcurrentHashMap.newKeySet();
        final Set<String> seenTips = ConcurrentHashMap.newKeySet();
        public long lastSmsId;
        int messages;
        double budget;
    }

    static final class State {
        JsonObject seed;
        final Map<String, User> users = new ConcurrentHashMap<>();
        long nextId = 1;
    }

    static State state(StubServer server) {
        return server.state("home", () -> {
            State s = new State();
            s.seed = server.seed("home");
            return s;
        });
    }

    public static User user(StubServer server, StubServer.Request request) {
        return user(server, OnboardingRoutes.phone(server, request));
    }

    public static User user(StubServer server, String phone) {
        return state(server).users.computeIfAbsent(phone, p -> new User());
    }

    static void register(StubServer server) {
        server.route("GET", "/home/summary", request -> summary(server, user(server, request), request));
        server.route("POST", "/home/nudges/{id}/dismiss", request -> {
            user(server, request).dismissed.add(request.params.get("id"));
            return Map.of();
        });
        server.route("POST", "/home/tips/{id}/seen", request -> {
            user(server, request).seenTips.add(request.params.get("id"));
            return Map.of();
        });
        server.route("GET", "/home/blogs", request -> seed(server).get("blogs"));
        server.route("GET", "/home/credit-options", request -> seed(server).get("creditOptions"));
        server.route("GET", "/app/update", request -> Map.of("updateAvailable",
                Integer.parseInt(request.query.getOrDefault("version", "0")) < seed(server).get("latestAppVersion").getAsInt()));
        server.route("GET", "/notifications", request -> {
            user(server, request);
            return seed(server).get("notifications");
        });
        server.route("POST", "/sms", request -> {
            User user = user(server, request);
            synchronized (user) {
                for (JsonElement e : request.body.getAsJsonArray("messages")) read(server, user, e.getAsJsonObject());
                return status(user);
            }
        });
        server.route("GET", "/sms/status", request -> status(user(server, request)));
        server.route("GET", "/spending/summary", request -> spending(server, user(server, request)));
        server.route("PUT", "/spending/budget", request -> {
            User user = user(server, request);
            double amount = request.body.get("amount").getAsDouble();
            if (amount <= 0) throw new StubServer.Failure(400, "Enter a budget above zero");
            user.budget = amount;
            return spending(server, user);
        });
        server.route("GET", "/categories", request -> categories(server));
        server.route("GET", "/transactions", request -> {
            User user = user(server, request);
            int category = Integer.parseInt(request.query.getOrDefault("categoryId", "0"));
            int page = Integer.parseInt(request.query.getOrDefault("page", "0"));
            int size = Integer.parseInt(request.query.getOrDefault("size", "20"));
            List<Map<String, Object>> items = new ArrayList<>();
            synchronized (user) {
                user.txns.stream().filter(t -> t.categoryId == category && counted(t))
                        .sorted((a, b) -> Long.compare(b.date, a.date)).forEach(t -> items.add(json(server, t)));
            }
            int from = Math.min(page * size, items.size());
            return Map.of("items", items.subList(from, Math.min(from + size, items.size())), "total", items.size());
        });
        server.route("POST", "/transactions/{id}/category", request -> {
            User user = user(server, request);
            long id = Long.parseLong(request.params.get("id"));
            int category = request.body.get("categoryId").getAsInt();
            if (categories(server).stream().noneMatch(c -> c.get("id").getAsInt() == category))
                throw new StubServer.Failure(400, "No such category");
            synchronized (user) {
                Txn t = user.txns.stream().filter(x -> x.id == id).findFirst()
                        .orElseThrow(() -> new StubServer.Failure(404, "No such transaction"));
                if (t.amount >= 0) throw new StubServer.Failure(400, "Only spends can be recategorized");
                t.categoryId = category;
                t.status = request.body.get("ignored").getAsBoolean() ? "IGNORED" : "CATEGORIZED";
                return json(server, t);
            }
        });
        server.route("GET", "/budgets/history", request -> {
            User user = user(server, request);
            String category = request.query.get("categoryId");
            Map<String, Double> byMonth = new TreeMap<>();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat key = new SimpleDateFormat("yyyy-MM", Locale.US);
            for (int i = 0; i < 6; i++) {
                byMonth.put(key.format(c.getTime()), 0.0);
                c.add(Calendar.MONTH, -1);
            }
            synchronized (user) {
                for (Txn t : user.txns) {
                    if (t.amount >= 0 || "IGNORED".equals(t.status)) continue;
                    if (category != null && t.categoryId != Integer.parseInt(category)) continue;
                    byMonth.computeIfPresent(key.format(t.date), (k, v) -> v - t.amount);
                }
            }
            List<Map<String, Object>> months = new ArrayList<>();
            byMonth.forEach((m, spent) -> months.add(0, Map.of("month", m, "spent", spent, "budget", user.budget)));
            return months;
        });
    }

    public static JsonObject seed(StubServer server) {
        return state(server).seed;
    }

    private static List<JsonObject> categories(StubServer server) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(server).getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("keywords");
            list.add(c);
        }
        return list;
    }

    /** Reads one SMS; those without an amount and a direction (OTPs, offers) are not transactions. */
    private static void read(StubServer server, User user, JsonObject sms) {
        long smsId = sms.get("id").getAsLong();
        if (smsId <= user.lastSmsId) return;
        user.lastSmsId = smsId;
        user.messages++;
        String body = sms.get("body").getAsString();
        Matcher balance = BALANCE.matcher(body);
        Matcher account = ACCOUNT.matcher(body);
        if (balance.find() && account.find()) user.balances.put(account.group(1), number(balance.group(1)));
        Matcher amount = AMOUNT.matcher(body);
        boolean debit = DEBIT.matcher(body).find();
        if (!amount.find() || !(debit || CREDIT.matcher(body).find())) return;
        Txn t = new Txn();
        t.id = state(server).nextId++;
        t.amount = debit ? -number(amount.group(1)) : number(amount.group(1));
        t.date = sms.get("date").getAsLong();
        t.sms = body;
        Matcher merchant = MERCHANT.matcher(body);
        t.merchant = merchant.find() ? merchant.group(1).trim().toUpperCase(Locale.ROOT) : sms.get("address").getAsString();
        t.categoryId = -1;
        for (JsonElement e : seed(server).getAsJsonArray("categories")) {
            for (JsonElement k : e.getAsJsonObject().getAsJsonArray("keywords")) {
                if (t.categoryId == -1 && t.merchant.contains(k.getAsString())) t.categoryId = e.getAsJsonObject().get("id").getAsInt();
            }
        }
        user.txns.add(t);
    }

    private static double number(String text) {
        return Double.parseDouble(text.replace(",", ""));
    }

    private static Map<String, Object> status(User user) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("currentUakId", user.lastSmsId);
        s.put("isProcessingCompleted", true);
        s.put("noOfMessages", user.messages);
        s.put("nofMessagesInProcessing", 0);
        s.put("nofMessagesProcessed", user.messages);
        s.put("processingStatus", "COMPLETED");
        s.put("smsBalanceSheetCount", user.txns.size());
        return s;
    }

    private static Map<String, Object> json(StubServer server, Txn t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("merchant", t.merchant);
        m.put("amount", t.amount);
        m.put("date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(t.date));
        m.put("sms", t.sms);
        m.put("status", t.status);
        m.put("categoryId", t.categoryId);
        m.put("iconUrl", null);
        return m;
    }

    private static boolean thisMonth(long date) {
        return monthsAgo(date, 0);
    }

    private static boolean monthsAgo(long date, int months) {
        Calendar then = Calendar.getInstance(), c = Calendar.getInstance();
        then.add(Calendar.MONTH, -months);
        c.setTimeInMillis(date);
        return then.get(Calendar.YEAR) == c.get(Calendar.YEAR) && then.get(Calendar.MONTH) == c.get(Calendar.MONTH);
    }

    /** The month's spends that the totals and the category lists hold: debits, not ignored. */
    private static boolean counted(Txn t) {
        return t.amount < 0 && !"IGNORED".equals(t.status) && thisMonth(t.date);
    }

    /** The seed's smart tips, led by the category that took most of last month's spends (when there were any). */
    private static JsonArray smartTips(StubServer server, User user) {
        Map<Integer, Double> byCategory = new LinkedHashMap<>();
        synchronized (user) {
            for (Txn t : user.txns)
                if (t.amount < 0 && !"IGNORED".equals(t.status) && monthsAgo(t.date, 1)) byCategory.merge(t.categoryId, -t.amount, Double::sum);
        }
        JsonArray tips = new JsonArray();
        byCategory.entrySet().stream().max(Map.Entry.comparingByValue()).ifPresent(top -> {
            String name = categories(server).stream().filter(c -> c.get("id").getAsInt() == top.getKey())
                    .findFirst().get().get("name").getAsString();
            JsonObject tip = seed(server).getAsJsonObject("topSpendTip").deepCopy();
            tip.addProperty("id", "top-spend-" + new SimpleDateFormat("yyyy-MM", Locale.US).format(Calendar.getInstance().getTime()));
            tip.addProperty("title", String.format(tip.get("title").getAsString(), name));
            tip.addProperty("category", name);
            tip.addProperty("amount", top.getValue());
            tips.add(tip);
        });
        tips.addAll(seed(server).getAsJsonArray("smartTips"));
        return tips;
    }

    /** The month's spends (ignored ones left out): total, per category, and the running total per day. */
    private static Map<String, Object> spending(StubServer server, User user) {
        Map<Integer, Double> byCategory = new LinkedHashMap<>();
        TreeMap<Integer, Double> byDay = new TreeMap<>();
        double total = 0;
        synchronized (user) {
            for (Txn t : user.txns) {
                if (!counted(t)) continue;
                total -= t.amount;
                byCategory.merge(t.categoryId, -t.amount, Double::sum);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(t.date);
                byDay.merge(c.get(Calendar.DAY_OF_MONTH), -t.amount, Double::sum);
            }
        }
        List<Map<String, Object>> aggregates = new ArrayList<>();
        for (JsonObject c : categories(server)) {
            Double spent = byCategory.get(c.get("id").getAsInt());
            if (spent != null) aggregates.add(Map.of("categoryId", c.get("id").getAsInt(), "totalSpent", spent,
                    "imageUrl", c.get("imageUrl").getAsString(), "name", c.get("name").getAsString()));
        }
        aggregates.sort((a, b) -> Double.compare((Double) b.get("totalSpent"), (Double) a.get("totalSpent")));
        String month = new SimpleDateFormat("MMM", Locale.US).format(Calendar.getInstance().getTime());
        List<Map<String, Object>> points = new ArrayList<>();
        double running = 0;
        for (Map.Entry<Integer, Double> day : byDay.entrySet()) {
            running += day.getValue();
            points.add(Map.of("label", day.getKey() + " " + month, "amount", running));
        }
        return Map.of("month", month, "totalAmount", total, "budget", user.budget, "categories", aggregates, "points", points);
    }

    private static Map<String, Object> summary(StubServer server, User user, StubServer.Request request) {
        JsonObject seed = seed(server);
        JsonObject profile = OnboardingRoutes.state(server).users.get(OnboardingRoutes.phone(server, request));
        double credit = 0, debit = 0;
        synchronized (user) {
            for (Txn t : user.txns) {
                if (!thisMonth(t.date) || "IGNORED".equals(t.status)) continue;
                if (t.amount >= 0) credit += t.amount; else debit -= t.amount;
            }
        }
        List<JsonObject> balances = new ArrayList<>(), cards = new ArrayList<>();
        for (JsonObject held : AccountRoutes.bankAccounts(server, OnboardingRoutes.phone(server, request))) {
            JsonObject a = held.deepCopy();
            a.remove("transactions");
            a.add("accountNumber", held.get("accountId"));
            String last4 = a.get("accountNumber").getAsString().replaceAll(".*(\\d{4})$", "$1");
            a.addProperty("balance", user.balances.getOrDefault(last4, -1.0));
            ("Credit".equals(a.get("accountType").getAsString()) ? cards : balances).add(a);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", profile == null || !profile.has("fullName") ? "" : profile.get("fullName").getAsString());
        m.put("balances", balances);
        m.put("creditCards", cards);
        m.put("credit", Math.round(credit));
        m.put("debit", Math.round(debit));
        m.put("smartTips", unseen(smartTips(server, user), user.seenTips));
        m.put("tips", unseen(seed.getAsJsonArray("tips"), user.seenTips));
        m.put("nudges", unseen(seed.getAsJsonArray("nudges"), user.dismissed));
        m.put("hasRecommendations", !user.txns.isEmpty());
        return m;
    }

    private static JsonArray unseen(JsonArray items, Set<String> seen) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) if (!seen.contains(e.getAsJsonObject().get("id").getAsString())) out.add(e);
        return out;
    }
}
