// Stand-in for the backend's onboarding endpoints: device registration, OTP login
// (a code is issued per phone number and only that code is accepted), the user's profile,
// events, and the security PIN (kept per user; any other PIN is rejected).
package meltabex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class OnboardingRoutes {

    /** The area's state: users by phone number, issued codes, sessions, PINs, events. */
    public static final class State {
        public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
        public final Map<String, String> codes = new ConcurrentHashMap<>();
        public final Map<String, String> sessions = new ConcurrentHashMap<>();
        public final Map<String, String> pins = new ConcurrentHashMap<>();
        public final List<String> events = new ArrayList<>();
        int minAppVersion;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    public static State state(StubServer server) {
        return server.state("onboarding", () -> {
            JsonObject seed = server.seed("onboarding");
            State s = new State();
            s.minAppVersion = seed.get("minAppVersion").getAsInt();
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                if (user.has("pin")) s.pins.put(user.get("phoneNumber").getAsString(), user.remove("pin").getAsString());
                s.users.put(user.get("phoneNumber").getAsString(), user);
            }
            return s;
        });
    }

    /** The signed-in user's phone number; 401 without a valid session. */
    public static String phone(StubServer server, StubServer.Request request) {
        String phone = request.token == null ? null : state(server).sessions.get(request.token);
        if (phone == null) throw new StubServer.Failure(401, "Please log in again");
        return phone;
    }

    static void register(StubServer server) {
        server.route("POST", "/devices", request -> {
            JsonElement version = request.body.get("appVersion");
            return Map.of("deviceId", UUID.randomUUID().toString(),
                    "forceUpdate", version != null && version.getAsInt() < state(server).minAppVersion);
        });
        server.route("POST", "/auth/otp", request -> {
            String phone = request.string("phoneNumber");
            if (phone == null || !phone.matches("[6-9]\\d{9}")) throw new StubServer.Failure(400, "Enter a valid phone number");
            state(server).codes.put(phone, String.format("%06d", RANDOM.nextInt(1_000_000)));
            return Map.of("phoneNumber", phone);
        });
        server.route("POST", "/auth/otp/verify", request -> {
            State s = state(server);
            String phone = request.string("phoneNumber");
            String code = phone == null ? null : s.codes.get(phone);
            if (code == null || !code.equals(request.string("otp"))) throw new StubServer.Failure(400, "Incorrect OTP, please try again");
            s.codes.remove(phone);
            JsonObject user = s.users.computeIfAbsent(phone, p -> {
                JsonObject u = new JsonObject();
                u.addProperty("id", UUID.randomUUID().toString());
                u.addProperty("phoneNumber", p);
                u.addProperty("emailVerified", false);
                return u;
            });
            String token = UUID.randomUUID().toString();
            s.sessions.put(token, phone);
            return Map.of("token", token, "user", withPin(s, user));
        });
        server.route("GET", "/user", request -> withPin(state(server), state(server).users.get(phone(server, request))));
        server.route("POST", "/events", request -> {
            state(server).events.add(request.string("eventName"));
            return Map.of();
        });
        server.route("POST", "/user/pin", request -> {
            String pin = request.string("pin");
            if (pin == null || !pin.matches("\\d{4}")) throw new StubServer.Failure(400, "The PIN must have 4 digits");
            state(server).pins.put(phone(server, request), pin);
            return withPin(state(server), state(server).users.get(phone(server, request)));
        });
        server.route("POST", "/user/pin/validate", request -> {
            if (!String.valueOf(request.string("pin")).equals(state(server).pins.get(phone(server, request))))
                throw new StubServer.Failure(400, "Incorrect PIN, please try again");
            return Map.of("valid", true);
        });
    }

    private static JsonObject withPin(State s, JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("pinSet", s.pins.containsKey(user.get("phoneNumber").getAsString()));
        return copy;
    }
}
