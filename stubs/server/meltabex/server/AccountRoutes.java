// Stand-in for the backend's account endpoints: the account opening steps (each
// validated and kept per user, the flow's state moving on), the Aadhaar OTP (issued per user and
// only that code accepted), eSign (a lead whose page signs it; the account exists once signed),
// the profile, and the bank accounts (detail, filters, paged transactions, balance, ignore).
package meltabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {

    /** The area's state: each user's application (by phone), eSign leads, bank accounts (by id, and each user's list). */
    public static final class State {
        public final Map<String, JsonObject> applications = new ConcurrentHashMap<>();
        public final Map<String, String> leads = new ConcurrentHashMap<>();
        public final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
        final Map<String, List<JsonObject>> held = new ConcurrentHashMap<>();
        JsonObject seed;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public static State state(StubServer server) {
        return server.state("account", () -> {
            State s = new State();
            s.seed = server.seed("account");
            for (Map.Entry<String, JsonElement> user : s.seed.getAsJsonObject("accounts").entrySet()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : user.getValue().getAsJsonArray()) {
                    JsonObject account = e.getAsJsonObject().deepCopy();
                    s.accounts.put(account.get("accountId").getAsString(), account);
                    list.add(account);
                }
                s.held.put(user.getKey(), list);
            }
            return s;
        });
    }

    /** The user's bank accounts: the one list the home summary and the bank account endpoints read. */
    public static List<JsonObject> bankAccounts(StubServer server, String phone) {
        return state(server).held.getOrDefault(phone, List.of());
    }

    /** The signed-in user's application, made on first use. */
    public static JsonObject application(StubServer server, StubServer.Request request) {
        return state(server).applications.computeIfAbsent(OnboardingRoutes.phone(server, request), p -> new JsonObject());
    }

    static void register(StubServer server) {
        server.route("GET", "/account/lookups", request -> state(server).seed.get("lookups"));
        server.route("POST", "/account/basic", request -> {
            String name = request.string("fullName"), email = request.string("email");
            if (blank(name)) throw fail("Enter your full name");
            if (email == null || !email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) throw fail("Enter a valid email address");
            if (age(request.string("dateOfBirth")) < 18) throw fail("You must be 18 or older to open an account");
            JsonObject app = application(server, request);
            app.add("basic", request.body);
            return step(app, "BASIC_DETAILS_SUBMITTED");
        });
        server.route("POST", "/account/aadhaar", request -> {
            JsonObject app = application(server, request);
            if (!app.has("basic")) throw fail("Submit your basic details first");
            JsonObject record = aadhaar(server, request.string("aadhaarNumber"));
            if (record == null) throw fail("No Aadhaar record found for this number");
            app.add("aadhaar", record);
            app.addProperty("otp", newOtp());
            JsonObject reply = step(app, "AADHAAR_OTP_SENT");
            reply.addProperty("mobile", record.get("mobile").getAsString());
            return reply;
        });
        server.route("POST", "/account/aadhaar/resend", request -> {
            JsonObject app = application(server, request);
            if (!app.has("aadhaar")) throw fail("Enter your Aadhaar number first");
            app.addProperty("otp", newOtp());
            return step(app, "AADHAAR_OTP_SENT");
        });
        server.route("POST", "/account/aadhaar/verify", request -> {
            JsonObject app = application(server, request);
            if (!app.has("otp") || !app.get("otp").getAsString().equals(request.string("otp"))) throw fail("Incorrect OTP, please try again");
            app.remove("otp");
            return step(app, "AADHAAR_NUMBER_VALIDATED");
        });
        server.route("GET", "/account/personal", request -> {
            JsonObject app = application(server, request);
            if (!"AADHAAR_NUMBER_VALIDATED".equals(string(app, "state")) && !app.has("personal")) throw fail("Verify your Aadhaar first");
            if (app.has("personal")) return app.get("personal");
            JsonObject record = app.getAsJsonObject("aadhaar"), details = new JsonObject();
            String gender = record.get("gender").getAsString(), marital = string(record, "maritalStatus");
            details.addProperty("name", record.get("name").getAsString());
            details.addProperty("gender", gender);
            details.addProperty("salutationCode", "M".equals(gender) ? "MR" : "M".equals(marital) ? "MRS" : "MS");
            details.addProperty("maritalStatus", marital);
            details.addProperty("spouseName", string(record, "spouseName"));
            return details;
        });
        server.route("POST", "/account/personal", request -> {
            JsonObject app = application(server, request);
            requireState(app, "AADHAAR_NUMBER_VALIDATED");
            for (String field : List.of("name", "salutationCode", "gender", "maritalStatus", "confirmation"))
                if (blank(request.string(field))) throw fail("Missing " + field);
            if ("M".equals(request.string("maritalStatus")) && blank(request.string("spouseName"))) throw fail("Enter your spouse's name");
            app.add("personal", request.body);
            return step(app, "PERSONAL_DETAILS_SUBMITTED");
        });
        server.route("POST", "/account/address", request -> {
            JsonObject app = application(server, request);
            requireState(app, "PERSONAL_DETAILS_SUBMITTED");
            boolean same = request.body.has("sameAsPermanent") && request.body.get("sameAsPermanent").getAsBoolean();
            address(server, request, "permanent");
            if (!same) address(server, request, "communication");
            app.add("address", request.body);
            return step(app, "ADDRESS_DETAILS_SUBMITTED");
        });
        server.route("POST", "/account/professional", request -> {
            JsonObject app = application(server, request);
            requireState(app, "ADDRESS_DETAILS_SUBMITTED");
            for (String[] f : new String[][]{{"occupation", "occupations"}, {"annualIncome", "annualIncomes"}, {"incomeSource", "incomeSources"}})
                if (!option(server, f[1], request.string(f[0]))) throw fail("Choose your " + f[0]);
            JsonObject nominee = request.body.getAsJsonObject("nominee");
            if ("Y".equals(string(nominee, "nomineeOptedIn"))) {
                if (blank(string(nominee, "nomineeFirstName")) || !option(server, "relations", string(nominee, "nomineeRelation"))) throw fail("Complete the nominee's details");
                if (age(string(nominee, "nomineeDateOfBirth")) < 18 && blank(string(nominee, "guardianFirstName"))) throw fail("A minor nominee needs a guardian");
            }
            app.add("professional", request.body);
            return step(app, "PROFESSIONAL_DETAILS_SUBMITTED");
        });
        server.route("POST", "/account/esign", request -> {
            JsonObject app = application(server, request);
            requireState(app, "PROFESSIONAL_DETAILS_SUBMITTED");
            String lead = UUID.randomUUID().toString();
            state(server).leads.put(lead, OnboardingRoutes.phone(server, request));
            app.addProperty("leadId", lead);
            JsonObject reply = step(app, "PROFESSIONAL_DETAILS_SUBMITTED");
            reply.addProperty("eSignUrl", "http://127.0.0.1:" + server.port() + "/esign/" + lead);
            return reply;
        });
        // The eSign provider's part: the page of the lead, whose sign button posts to /sign; signing
        // redirects the browser to the signed URL, as the provider does.
        server.route("GET", "/esign/{lead}", request -> {
            String lead = request.params.get("lead");
            if (!state(server).leads.containsKey(lead)) throw new StubServer.Failure(404, "No such eSign request");
            return new StubServer.Page("<html><body><h1>Sign your account opening form</h1>"
                    + "<form method=\"post\" action=\"/esign/" + lead + "/sign\"><button type=\"submit\">Sign</button></form></body></html>", null);
        });
        server.route("POST", "/esign/{lead}/sign", request -> {
            String phone = state(server).leads.get(request.params.get("lead"));
            if (phone == null) throw new StubServer.Failure(404, "No such eSign request");
            state(server).applications.get(phone).addProperty("signed", true);
            return new StubServer.Page("", "https://esign.example/api/esigned?leadId=" + request.params.get("lead"));
        });
        server.route("GET", "/account/status", request -> {
            JsonObject app = application(server, request);
            if (!app.has("signed")) return step(app, string(app, "state"));
            if (!app.has("accounts")) {
                JsonArray accounts = new JsonArray();
                accounts.add(String.format("%012d", (long) (RANDOM.nextDouble() * 1e12)));
                JsonElement held = state(server).seed.getAsJsonObject("bankAccounts").get(OnboardingRoutes.phone(server, request));
                if (held != null) accounts.addAll(held.getAsJsonArray());
                app.add("accounts", accounts);
                step(app, accounts.size() > 1 ? "ACCOUNT_CREATED_SELECT_AC_NO" : "ACCOUNT_CREATED");
                if (accounts.size() == 1) app.add("linkedAccount", accounts.get(0));
            }
            return accounts(app);
        });
        server.route("GET", "/account/accounts", request -> {
            JsonObject app = application(server, request);
            if (!app.has("accounts")) throw fail("Your account is not created yet");
            return accounts(app);
        });
        server.route("POST", "/account/signup", request -> {
            JsonObject app = application(server, request);
            requireState(app, "ACCOUNT_CREATED_SELECT_AC_NO");
            String number = request.string("accountNumber");
            boolean held = false;
            for (JsonElement e : app.getAsJsonArray("accounts")) held |= e.getAsString().equals(number);
            if (!held) throw fail("This account is not yours");
            app.addProperty("linkedAccount", number);
            return step(app, "ACCOUNT_CREATED");
        });
        server.route("GET", "/account/profile", request -> profile(server, request));
        server.route("POST", "/account/profile", request -> {
            String email = request.string("email"), dob = request.string("dateOfBirth");
            if (email != null && !email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) throw fail("Enter a valid email address");
            if (dob != null && age(dob) < 18) throw fail("You must be 18 or older");
            JsonObject user = OnboardingRoutes.state(server).users.get(OnboardingRoutes.phone(server, request));
            if (email != null) user.addProperty("email", email);
            if (dob != null) user.addProperty("dateOfBirth", dob);
            return profile(server, request);
        });
        server.route("GET", "/bank-accounts/{id}", request -> account(server, request));
        server.route("GET", "/bank-accounts/{id}/filters", request -> {
            account(server, request);
            return state(server).seed.get("filters");
        });
        server.route("GET", "/bank-accounts/{id}/transactions", request -> {
            List<String> filters = new ArrayList<>(Arrays.asList(request.query.getOrDefault("filters", "").split(",")));
            filters.removeIf(String::isEmpty);
            LocalDate today = LocalDate.parse(state(server).seed.get("today").getAsString());
            List<JsonElement> matching = new ArrayList<>();
            for (JsonElement e : account(server, request).getAsJsonArray("transactions")) {
                JsonObject t = e.getAsJsonObject();
                long days = today.toEpochDay() - LocalDate.parse(t.get("date").getAsString()).toEpochDay();
                List<String> periods = filters.stream().filter(f -> f.matches("\\d+")).toList();
                List<String> types = filters.stream().filter(f -> !f.matches("\\d+")).toList();
                if (!periods.isEmpty() && periods.stream().noneMatch(p -> days <= Integer.parseInt(p))) continue;
                if (!types.isEmpty() && !types.contains(t.get("category").getAsString())) continue;
                matching.add(t);
            }
            int page = Integer.parseInt(request.query.getOrDefault("page", "0")), size = Integer.parseInt(request.query.getOrDefault("size", "10"));
            return matching.subList(Math.min(page * size, matching.size()), Math.min((page + 1) * size, matching.size()));
        });
        server.route("POST", "/bank-accounts/{id}/balance", request -> {
            JsonObject account = account(server, request);
            String period = request.string("period");
            if (period == null || !period.matches("\\d+")) throw fail("Choose a period");
            LocalDate since = LocalDate.parse(state(server).seed.get("today").getAsString()).minusDays(Integer.parseInt(period));
            double balance = 0;
            for (JsonElement e : account.getAsJsonArray("transactions")) {
                JsonObject t = e.getAsJsonObject();
                if (!LocalDate.parse(t.get("date").getAsString()).isBefore(since)) balance += t.get("amount").getAsDouble();
            }
            account.addProperty("balance", balance);
            account.addProperty("balancePeriod", period);
            return summary(account);
        });
        server.route("POST", "/bank-accounts/{id}/ignore", request -> {
            JsonObject account = account(server, request);
            account.addProperty("ignored", request.body.get("ignored").getAsBoolean());
            SettingsRoutes.setIgnored(server, request, account.get("accountId").getAsString(), account.get("bankName").getAsString(),
                    account.get("accountType").getAsString(), account.get("ignored").getAsBoolean());
            return summary(account);
        });
    }

    private static JsonObject step(JsonObject app, String state) {
        app.addProperty("state", state);
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        return reply;
    }

    private static JsonObject accounts(JsonObject app) {
        JsonObject reply = step(app, string(app, "state"));
        reply.add("accountNumbers", app.get("accounts"));
        if (app.has("linkedAccount")) reply.add("accountNumber", app.get("linkedAccount"));
        return reply;
    }

    private static void requireState(JsonObject app, String state) {
        if (!state.equals(string(app, "state"))) throw new StubServer.Failure(409, "Complete the earlier steps first");
    }

    private static JsonObject aadhaar(StubServer server, String number) {
        if (number == null || !number.matches("\\d{12}")) return null;
        for (JsonElement e : state(server).seed.getAsJsonArray("aadhaar"))
            if (e.getAsJsonObject().get("number").getAsString().equals(number)) return e.getAsJsonObject().deepCopy();
        return null;
    }

    private static void address(StubServer server, StubServer.Request request, String kind) {
        if (blank(request.string(kind + "Address"))) throw fail("Enter the " + kind + " address");
        String pin = request.string(kind + "PinCode");
        if (pin == null || !pin.matches("[1-9]\\d{5}")) throw fail("Enter a valid " + kind + " PIN code");
        if (kind.equals("permanent")) {
            for (JsonElement e : state(server).seed.getAsJsonObject("lookups").getAsJsonObject("states").getAsJsonArray("items")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("label").getAsString().equals(request.string("permanentState"))) {
                    for (JsonElement c : s.getAsJsonArray("cities")) if (c.getAsString().equals(request.string("permanentCity"))) return;
                }
            }
            throw fail("Choose the state and city from the list");
        }
        if (blank(request.string(kind + "City")) || blank(request.string(kind + "State"))) throw fail("Enter the " + kind + " city and state");
    }

    private static boolean option(StubServer server, String list, String value) {
        for (JsonElement e : state(server).seed.getAsJsonObject("lookups").getAsJsonObject(list).getAsJsonArray("items"))
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return true;
        return false;
    }

    private static JsonObject profile(StubServer server, StubServer.Request request) {
        String phone = OnboardingRoutes.phone(server, request);
        JsonObject user = OnboardingRoutes.state(server).users.get(phone), profile = new JsonObject();
        JsonElement seeded = state(server).seed.getAsJsonObject("profiles").get(phone);
        JsonObject app = state(server).applications.get(phone);
        JsonObject basic = app == null ? null : app.getAsJsonObject("basic");
        profile.addProperty("email", string(user, "email"));
        String dob = string(user, "dateOfBirth");
        if (dob == null && basic != null) dob = string(basic, "dateOfBirth");
        if (dob == null && seeded != null) dob = string(seeded.getAsJsonObject(), "dateOfBirth");
        profile.addProperty("dateOfBirth", dob);
        profile.addProperty("secondaryPhone", seeded == null ? null : string(seeded.getAsJsonObject(), "secondaryPhone"));
        return profile;
    }

    private static JsonObject account(StubServer server, StubServer.Request request) {
        JsonObject account = state(server).accounts.get(request.params.get("id"));
        if (account == null || !bankAccounts(server, OnboardingRoutes.phone(server, request)).contains(account))
            throw new StubServer.Failure(404, "No such account");
        return account;
    }

    private static JsonObject summary(JsonObject account) {
        JsonObject copy = account.deepCopy();
        copy.remove("transactions");
        return copy;
    }

    private static int age(String dateOfBirth) {
        try {
            return Period.between(LocalDate.parse(dateOfBirth, DOB), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            throw fail("Enter the date of birth as dd/mm/yyyy");
        }
    }

    private static String newOtp() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static StubServer.Failure fail(String message) {
        return new StubServer.Failure(400, message);
    }
}
