// Stand-in for the backend's UPI and neobank endpoints: the account's UPI id, a new UPI id,
// the debit card that sets the UPI PIN, transfer-in requests, and the account's transactions by date
// range, paged, with the range's credit and debit totals computed from its transactions.
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpiRoutes {

    /** One customer's neobank account. */
    public static final class Account {
        public volatile String upiId;
        public volatile JsonObject debitCard;
        public final List<JsonObject> transactions = new CopyOnWriteArrayList<>();
        public final List<JsonObject> transferIns = new CopyOnWriteArrayList<>();

        public void addTransaction(String description, double amount, String type, long timestamp) {
            JsonObject t = new JsonObject();
            t.addProperty("id", UUID.randomUUID().toString());
            t.addProperty("description", description);
            t.addProperty("amount", amount);
            t.addProperty("type", type);
            t.addProperty("timestamp", timestamp);
            transactions.add(t);
        }
    }

    /** Accounts by phone number. */
    public static final class State {
        public final Map<String, Account> accounts = new ConcurrentHashMap<>();

        public Account account(String phone) {
            return accounts.computeIfAbsent(phone, p -> new Account());
        }
    }

    public static State state(StubServer server) {
        return server.state("upi", () -> {
            State s = new State();
            long now = System.currentTimeMillis();
            for (Map.Entry<String, JsonElement> e : server.seed("upi").getAsJsonObject("accounts").entrySet()) {
                JsonObject seed = e.getValue().getAsJsonObject();
                Account a = s.account(e.getKey());
                a.upiId = seed.get("upiId").getAsString();
                for (JsonElement t : seed.getAsJsonArray("transactions")) {
                    JsonObject o = t.getAsJsonObject();
                    a.addTransaction(o.get("description").getAsString(), o.get("amount").getAsDouble(), o.get("type").getAsString(),
                            now - o.get("minutesAgo").getAsLong() * 60_000);
                }
            }
            return s;
        });
    }

    private static Account account(StubServer server, StubServer.Request request) {
        return state(server).account(OnboardingRoutes.phone(server, request));
    }

    private static long number(StubServer.Request request, String name) {
        try {
            return Long.parseLong(request.query.get(name));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure(400, "Bad " + name);
        }
    }

    static void register(StubServer server) {
        server.route("GET", "/upi/id", request -> {
            String upiId = account(server, request).upiId;
            if (upiId == null) throw new StubServer.Failure(404, "Create your UPI ID first");
            return Map.of("upiId", upiId);
        });
        server.route("POST", "/upi/ids", request -> {
            Account a = account(server, request);
            String id = String.valueOf(request.string("upiId"));
            if (!id.matches("[A-Za-z0-9._-]{3,50}") || request.string("name") == null) throw new StubServer.Failure(400, "Enter a valid UPI ID and name");
            String upiId = id.toLowerCase() + "@meltabex";
            if (state(server).accounts.values().stream().anyMatch(o -> o != a && upiId.equals(o.upiId)))
                throw new StubServer.Failure(409, "This UPI ID is taken");
            a.upiId = upiId;
            return Map.of("upiId", upiId);
        });
        server.route("POST", "/upi/debit-card", request -> {
            String digits = String.valueOf(request.string("last6Digits"));
            String month = String.valueOf(request.string("expiryMonth"));
            String year = String.valueOf(request.string("expiryYear"));
            if (!digits.matches("\\d{6}") || !month.matches("0[1-9]|1[0-2]") || !year.matches("\\d{2}"))
                throw new StubServer.Failure(400, "Enter valid card details");
            if (YearMonth.of(2000 + Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now()))
                throw new StubServer.Failure(400, "This card has expired");
            account(server, request).debitCard = request.body.deepCopy();
            return Map.of("accepted", true);
        });
        server.route("POST", "/upi/transfer-in", request -> {
            Account a = account(server, request);
            JsonElement amount = request.body.get("amount");
            if (amount == null || amount.getAsDouble() < 1) throw new StubServer.Failure(400, "Minimum ₹1 or higher required");
            if (a.upiId == null || !a.upiId.equals(request.string("upiId"))) throw new StubServer.Failure(400, "Not your UPI ID");
            JsonObject t = new JsonObject();
            t.addProperty("id", UUID.randomUUID().toString());
            t.addProperty("amount", amount.getAsDouble());
            t.addProperty("status", "AWAITING_APPROVAL");
            a.transferIns.add(t);
            return t;
        });
        server.route("GET", "/neobank/transactions/first", request -> account(server, request).transactions.stream()
                .min(Comparator.comparingLong(t -> t.get("timestamp").getAsLong()))
                .orElseThrow(() -> new StubServer.Failure(404, "No transactions yet")));
        server.route("GET", "/neobank/transactions", request -> {
            long from = number(request, "from"), to = number(request, "to");
            long offset = number(request, "offset"), limit = number(request, "limit");
            if (offset < 0 || limit < 1) throw new StubServer.Failure(400, "Bad page");
            List<JsonObject> range = new ArrayList<>(account(server, request).transactions.stream()
                    .filter(t -> t.get("timestamp").getAsLong() >= from && t.get("timestamp").getAsLong() <= to)
                    .sorted(Comparator.comparingLong((JsonObject t) -> t.get("timestamp").getAsLong()).reversed()).toList());
            double credit = 0, debit = 0;
            for (JsonObject t : range) {
                if ("CREDIT".equals(t.get("type").getAsString())) credit += t.get("amount").getAsDouble();
                else debit += t.get("amount").getAsDouble();
            }
            List<JsonObject> page = range.stream().skip(offset * limit).limit(limit).toList();
            return Map.of("credit", credit, "debit", debit, "transactions", page);
        });
    }
}
