// Stand-in for the Meltabex backend (which can't be had): a small HTTP + JSON server on this
// machine with just the endpoints the app's repositories call. State lives in memory; seed data
// is read from stubs/server/seed/<area>.json. Each area adds its routes in one <Area>Routes class,
// registered by one line in AREAS.
package meltabex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Each area's routes: one line per area. */
    private static final List<Consumer<StubServer>> AREAS = List.of(
            OnboardingRoutes::register,
            BankValidationRoutes::register,
            SettingsRoutes::register,
            UpiRoutes::register,
            AccountRoutes::register,
            HomeRoutes::register,
            RewardsRoutes::register,
            SavingPlanRoutes::register,
            WalletRoutes::register,
            SavingPlanMoneyRoutes::register,
            WellnessRoutes::register,
            MutualFundRoutes::register
    );

    public interface Handler {
        /** The reply, sent as JSON; throw {@link Failure} for an error reply. */
        Object handle(Request request);
    }

    /** A reply sent as a web page rather than JSON: an HTML page, or, with a location, a redirect (302) there. */
    public record Page(String html, String location) {}

    /** An error reply: its status code and {"message": ...}. */
    public static final class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final JsonObject body;
        public final String token;

        /** Who is asking: the session token, or "" without one. */
        public String owner() {
            return token == null ? "" : token;
        }

        Request(String method, String path, JsonObject body, String token) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.token = token;
        }

        public String string(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

    public final Gson gson = new Gson();
    /** Per-area state, keyed by the area's name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public StubServer() {
        AREAS.forEach(area -> area.accept(this));
    }

    /** Adds a route; {name} in the path matches one segment, read as request.params.get(name). */
    public void route(String method, String path, Handler handler) {
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        while (m.find()) names.add(m.group(1));
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), names, handler));
    }

    /** The area's state object, made once by [make]. */
    @SuppressWarnings("unchecked")
    public <T> T state(String area, java.util.function.Supplier<T> make) {
        return (T) state.computeIfAbsent(area, k -> make.get());
    }

    /** The seed data of an area: stubs/server/seed/<area>.json (dir: system property meltabex.seed.dir). */
    public JsonObject seed(String area) {
        File dir = new File(System.getProperty("meltabex.seed.dir", "stubs/server/seed"));
        try {
            return JsonParser.parseString(Files.readString(new File(dir, area + ".json").toPath())).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("No seed data for " + area + " in " + dir.getAbsolutePath(), e);
        }
    }

    /** Starts on 127.0.0.1:[port] (0: any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject(),
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                request.query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            reply = dispatch(request);
        } catch (Failure f) {
            code = f.code;
            reply = Map.of("message", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = Map.of("message", String.valueOf(e.getMessage()));
        }
        Page page = reply instanceof Page p ? p : null;
        byte[] bytes = (page != null ? page.html() : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page != null ? "text/html; charset=utf-8" : "application/json");
        if (page != null && page.location() != null) {
            exchange.getResponseHeaders().set("Location", page.location());
            code = 302;
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(Request request) {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) request.params.put(route.names.get(i), m.group(i + 1));
                return route.handler.handle(request);
            }
        }
        throw new Failure(404, "No route for " + request.method + " " + request.path);
    }

    /** Runs the server alone: java meltabex.server.StubServer [port] (default 8089, the app's default URL). */
    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }
}
