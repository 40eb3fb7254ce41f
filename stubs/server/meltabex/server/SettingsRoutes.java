// Stand-in for the backend's settings endpoints: the forgot-PIN OTP (a code issued per
// user; only that code is accepted, and it gives a one-time reset token), the PIN change (allowed
// by the current PIN or a reset token; the PIN is the one OnboardingRoutes keeps), and the user's
// ignored bank accounts (seeded per phone number, changed by what the app sends).
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SettingsRoutes {

    /** The area's state: issued codes and reset tokens, ignored accounts by phone number. */
    public static final class State {
        public final Map<String, String> codes = new ConcurrentHashMap<>();
        public final Map<String, String> resetTokens = new ConcurrentHashMap<>();
        public final Map<String, List<JsonObject>> ignored = new ConcurrentHashMap<>();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static State state(StubServer server) {
        return server.state("settings", () -> {
            State s = new State();
            JsonObject seed = server.seed("settings").getAsJsonObject("ignoredAccounts");
            for (String phone : seed.keySet()) {
                List<JsonObject> accounts = ignored(s, phone);
                for (JsonElement e : seed.getAsJsonArray(phone)) accounts.add(e.getAsJsonObject());
            }
            return s;
        });
    }

    private static List<JsonObject> ignored(State s, String phone) {
        return s.ignored.computeIfAbsent(phone, p -> new CopyOnWriteArrayList<>());
    }

    static void register(StubServer server) {
        server.route("POST", "/user/pin/forgot", request -> {
            String phone = OnboardingRoutes.phone(server, request);
            state(server).codes.put(phone, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return Map.of("phoneNumber", phone);
        });
        server.route("POST", "/user/pin/forgot/verify", request -> {
            String phone = OnboardingRoutes.phone(server, request);
            String code = state(server).codes.get(phone);
            if (code == null || !code.equals(request.string("otp"))) throw new StubServer.Failure(400, "Incorrect OTP, please try again");
            state(server).codes.remove(phone);
            String token = UUID.randomUUID().toString();
            state(server).resetTokens.put(token, phone);
            return Map.of("resetToken", token);
        });
        server.route("POST", "/user/pin/change", request -> {
            String phone = OnboardingRoutes.phone(server, request);
            Map<String, String> pins = OnboardingRoutes.state(server).pins;
            String pin = request.string("newPin");
            if (pin == null || !pin.matches("\\d{4}")) throw new StubServer.Failure(400, "The PIN must have 4 digits");
            String token = request.string("resetToken");
            boolean allowed = token != null && phone.equals(state(server).resetTokens.remove(token))
                    || pins.containsKey(phone) && pins.get(phone).equals(request.string("currentPin"));
            if (!allowed) throw new StubServer.Failure(400, "Incorrect PIN, please try again");
            pins.put(phone, pin);
            return Map.of("pinSet", true);
        });
        server.route("GET", "/accounts/ignored", request ->
                Map.of("accounts", ignored(state(server), OnboardingRoutes.phone(server, request))));
        server.route("POST", "/accounts/ignored", request -> {
            String id = request.string("accountId");
            boolean ignore = request.body.has("ignored") && request.body.get("ignored").getAsBoolean();
            if (!setIgnored(server, request, id, request.string("accountName"), request.string("accountType"), ignore) && !ignore)
                throw new StubServer.Failure(404, "This account is not ignored");
            JsonObject held = AccountRoutes.state(server).accounts.get(id);
            if (held != null) held.addProperty("ignored", ignore);
            return Map.of("accounts", ignored(state(server), OnboardingRoutes.phone(server, request)));
        });
    }

    /** Puts the account on the user's ignored list or takes it off; says whether it was on it. */
    static boolean setIgnored(StubServer server, StubServer.Request request, String id, String name, String type, boolean ignore) {
        List<JsonObject> accounts = ignored(state(server), OnboardingRoutes.phone(server, request));
        boolean removed = accounts.removeIf(a -> a.get("accountId").getAsString().equals(id));
        if (ignore) {
            JsonObject account = new JsonObject();
            account.addProperty("accountId", id);
            account.addProperty("accountName", name);
            account.addProperty("accountType", type);
            accounts.add(account);
        }
        return removed;
    }
}
