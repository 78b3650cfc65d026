/*
 * Runs an HTTP server on localhost with its whole state in memory, so it is lost when the process
 * stops. serve reads the body and answers the sign-up, code and sign-in paths without a token.
 * Every other path needs a caller found by the api_token header. Users are numbered by list
 * position plus one, and each user's token is made once and then kept. Unlike a real SMS or
 * billing service, codes are only printed and read back through lastCode, and pay-to-view is
 * refused until a test calls setPaymentsGoThrough(true).
 */
package apistandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's REST API server, which can't be had here: a small working replacement on
 * this machine, with its state in memory and the organizations from organizations.json beside it.
 * Endpoints, fields and headers are those of the app's remote/ApiInterface. Its SMS side prints
 * each code to the log; its billing side (pay-to-view) answers unpaid unless a test's own call
 * lets payments go through.
 * Start it with {@code mvn -q test-compile exec:java} (port 8080, or the first argument).
 */
public class ApiStandIn extends NanoHTTPD {

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonArray organizations;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /**
     * This is false from construction, so every pay-to-view call is refused until a test sets it,
     * and nothing here sets it back.
     */
    private boolean paymentsGoThrough;

    private static class User {
        int id;
        String name, email, phone, password, authType, authId, authToken, code, token, createdAt;
        boolean verified;
        // the profile, which exists once profileCreatedAt is set
        Integer organization;
        String designation, specialization, currentLocation, preferredLocation, profileCreatedAt, updatedAt;
        byte[] photo;
        int swapEnabled;
        final Set<Integer> paidFor = new HashSet<>();
    }

    public ApiStandIn(int port) throws IOException {
        super("localhost", port);
        organizations = gson.fromJson(new InputStreamReader(
                ApiStandIn.class.getResourceAsStream("organizations.json"), StandardCharsets.UTF_8), JsonArray.class);
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn api = new ApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        api.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("API stand-in on http://localhost:" + api.getListeningPort() + "/");
    }

    /**
     * The SMS stand-in's inbox: the code last sent to the phone, or null.
     */
    public synchronized String lastCode(String phone) {
        User user = find("phone", phone);
        return user == null ? null : user.code;
    }

    /**
     * The billing stand-in answers unpaid until a test's own call sets this.
     */
    public synchronized void setPaymentsGoThrough(boolean goThrough) {
        paymentsGoThrough = goThrough;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        try {
            String type = String.valueOf(session.getHeaders().get("content-type"));
            if (type.startsWith("multipart/form-data")) {
                p.putAll(session.getParms());
                multipart(session, type, p, files);
            } else {
                session.parseBody(new HashMap<>());
                p.putAll(session.getParms());
            }
        } catch (IOException | ResponseException e) {
            return reply(400, json("status_code", 400, "message", e.getMessage()));
        }
        String path = session.getUri().substring(1);
        if (path.startsWith("photos/")) {
            User user = find("id", path.substring("photos/".length()));
            return user == null || user.photo == null ? reply(404, json("status_code", 404, "message", "No photo"))
                    : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(user.photo), user.photo.length);
        }
        switch (path) {
            case "signup":
                return signUp(p);
            case "otp/send":
                return sendOtp(p);
            case "otp/verify":
                return verifyOtp(p);
            case "signin":
                return signIn(p);
            case "social-signin":
                return socialSignIn(p);
            case "request-password-reset":
                return requestPasswordReset(p);
            case "reset-password":
                return resetPassword(p);
        }
        User user = tokens.get(session.getHeaders().get("api_token"));
        if (user == null) {
            return reply(401, json("status_code", 401, "message", "Unauthenticated"));
        }
        String photoUrl = "http://" + session.getHeaders().get("host") + "/photos/";
        switch (path) {
            case "profile/view":
                return ok(json("user", user(user, photoUrl, true, true)));
            case "profile/form-values":
                return ok(json("form", json("organizations", organizations)));
            case "profile/update":
                return updateProfile(user, p, files);
            case "search":
                return search(user, p, photoUrl);
            case "workmate/profile":
                return workmateProfile(user, p, photoUrl);
            case "profile/enable-swap":
                user.swapEnabled = "1".equals(p.get("enable")) ? 1 : 0;
                return ok(json("message", user.swapEnabled == 1 ? "Swap enabled" : "Swap disabled"));
            case "workmate/profile/pay-to-view":
                return payToView(user, p);
            case "settings/change-password":
                return changePassword(user, p);
        }
        return reply(404, json("status_code", 404, "message", "No such endpoint"));
    }

    private Response signUp(Map<String, String> p) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        required(errors, p, "name", "email", "phone_no", "password");
        String email = p.get("email");
        if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error(errors, "email", "The email must be a valid email address.");
        } else if (find("email", email) != null) {
            error(errors, "email", "The email has already been taken.");
        }
        if (find("phone", p.get("phone_no")) != null) {
            error(errors, "phone_no", "The phone no has already been taken.");
        }
        passwordsMatch(errors, p.get("password"), p.get("re_enter_password"));
        if (!errors.isEmpty()) {
            return reply(400, json("status_code", 400, "errors", errors));
        }
        User user = new User();
        user.id = users.size() + 1;
        user.name = p.get("name");
        user.email = email;
        user.phone = p.get("phone_no");
        user.password = p.get("password");
        user.authType = p.get("auth_type");
        user.authId = p.get("auth_id");
        user.authToken = p.get("auth_token");
        user.createdAt = Instant.now().toString();
        users.add(user);
        sendCode(user);
        return ok(json("message", "Signed up: a code was sent to your phone", "data", json("user_id", user.id)));
    }

    private Response sendOtp(Map<String, String> p) {
        User user = find("id", p.get("user_id"));
        if (user == null) {
            return ok(json("status_code", 403, "message", "No such user"));
        }
        sendCode(user);
        return ok(json("message", "A code was sent to your phone"));
    }

    private Response verifyOtp(Map<String, String> p) {
        User user = find("phone", p.get("phone_no"));
        if (user == null || user.code == null || !user.code.equals(p.get("code"))) {
            return reply(400, json("status_code", 400, "message", "Invalid code"));
        }
        user.verified = true;
        user.code = null;
        return ok(json("message", "Phone verified", "token", token(user)));
    }

    private Response signIn(Map<String, String> p) {
        User user = find("email", p.get("username"));
        if (user == null) {
            user = find("phone", p.get("username"));
        }
        if (user == null || !user.password.equals(p.get("password"))) {
            return reply(401, json("status_code", 401, "message", "Wrong user name or password"));
        }
        if (!user.verified) {
            return reply(403, json("status_code", 403, "message", "The phone is not verified"));
        }
        return ok(json("message", "Signed in", "api_token", token(user)));
    }

    private Response socialSignIn(Map<String, String> p) {
        for (User user : users) {
            if (user.verified && p.get("auth_type") != null && p.get("auth_type").equals(user.authType)
                    && p.get("auth_id") != null && p.get("auth_id").equals(user.authId)) {
                user.authToken = p.get("auth_token");
                return ok(json("message", "Signed in", "api_token", token(user)));
            }
        }
        return reply(404, json("status_code", 404, "message", "This account is not registered"));
    }

    private Response requestPasswordReset(Map<String, String> p) {
        User user = find("phone", p.get("phone_no"));
        if (user == null) {
            return reply(404, json("status_code", 404, "errors", json("status_code", 404)));
        }
        sendCode(user);
        return ok(json("message", "A code was sent to your phone"));
    }

    private Response resetPassword(Map<String, String> p) {
        User user = find("phone", p.get("phone_no"));
        if (user == null) {
            return reply(404, json("status_code", 404, "errors", json("status_code", 404)));
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (user.code == null || !user.code.equals(p.get("code"))) {
            error(errors, "code", "The code is invalid.");
        }
        required(errors, p, "password");
        passwordsMatch(errors, p.get("password"), p.get("re_enter_password"));
        if (!errors.isEmpty()) {
            JsonObject body = gson.toJsonTree(errors).getAsJsonObject();
            body.addProperty("status_code", 400);
            return reply(400, json("status_code", 400, "errors", body));
        }
        user.password = p.get("password");
        user.code = null;
        return ok(json("message", "The password was changed", "token", token(user)));
    }

    private Response updateProfile(User user, Map<String, String> p, Map<String, byte[]> files) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (files.get("photo") == null) {
            error(errors, "photo", "The photo field is required.");
        }
        String organization = p.get("organization");
        if (organization != null && organizationName(organization) == null) {
            error(errors, "organization", "The selected organization is invalid.");
        } else if (organization == null && user.organization == null) {
            error(errors, "organization", "The organization field is required.");
        }
        required(errors, p, "current_location", "preferred_location", "designation", "specialization");
        if (!errors.isEmpty()) {
            return reply(400, json("status_code", 400, "errors", errors));
        }
        user.photo = files.get("photo");
        if (organization != null) {
            user.organization = Integer.valueOf(organization.trim());
        }
        if (!blank(p.get("name"))) {
            user.name = p.get("name");
        }
        user.currentLocation = p.get("current_location");
        user.preferredLocation = p.get("preferred_location");
        user.designation = p.get("designation");
        user.specialization = p.get("specialization");
        user.updatedAt = Instant.now().toString();
        if (user.profileCreatedAt == null) {
            user.profileCreatedAt = user.updatedAt;
            user.swapEnabled = 1;
        }
        return ok(json("message", "The profile was updated"));
    }

    private Response search(User caller, Map<String, String> p, String photoUrl) {
        Set<Integer> organizationIds = new HashSet<>();
        for (String id : String.valueOf(p.get("organization")).replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (id.matches("\\d+")) {
                organizationIds.add(Integer.valueOf(id));
            }
        }
        JsonArray workmates = new JsonArray();
        for (User user : users) {
            if (user != caller && user.profileCreatedAt != null && user.swapEnabled == 1
                    && organizationIds.contains(user.organization)
                    && contains(user.designation, p.get("designation"))
                    && contains(user.specialization, p.get("specialization"))
                    && contains(user.currentLocation, p.get("location"))) {
                workmates.add(user(user, photoUrl, false, false));
            }
        }
        return ok(json("workmates", workmates));
    }

    private Response workmateProfile(User caller, Map<String, String> p, String photoUrl) {
        User user = find("id", p.get("id"));
        if (user == null || user.profileCreatedAt == null) {
            return reply(404, json("status_code", 404, "message", "No such workmate"));
        }
        boolean paid = caller.paidFor.contains(user.id);
        JsonObject body = user(user, photoUrl, true, paid);
        body.addProperty("is_paid", paid);
        return ok(json("user", body));
    }

    private Response payToView(User caller, Map<String, String> p) {
        User user = find("id", p.get("id"));
        if (user == null || user.profileCreatedAt == null) {
            return reply(404, json("status_code", 404, "errors", json("message", "No such workmate")));
        }
        if (!paymentsGoThrough) {
            // The refusal is sent as HTTP 200 with status_code 403 in the body, and its message is
            // the text the paying test waits for as a toast.
            return ok(json("status_code", 403, "message", "The payment did not go through"));
        }
        caller.paidFor.add(user.id);
        return ok(json("message", "Paid: the contact details are open to you"));
    }

    private Response changePassword(User user, Map<String, String> p) {
        if (!user.password.equals(p.get("password"))) {
            return reply(404, json("status_code", 404, "message", "The current password is wrong"));
        }
        Map<String, List<String>> errors = new LinkedHashMap<>();
        required(errors, p, "new_password");
        passwordsMatch(errors, p.get("new_password"), p.get("re_enter_password"));
        if (!errors.isEmpty()) {
            return reply(400, json("status_code", 400, "errors", errors));
        }
        user.password = p.get("new_password");
        return ok(json("message", "The password was changed"));
    }

    /**
     * The user as the app reads it; the profile names its organization, or gives its id, and is
     * null until completed.
     */
    private JsonObject user(User user, String photoUrl, boolean organizationName, boolean contact) {
        JsonObject profile = user.profileCreatedAt == null ? null : json(
                "organization", organizationName ? organizationName(String.valueOf(user.organization)) : user.organization,
                "designation", user.designation, "specialization", user.specialization,
                "current_location", user.currentLocation, "preferred_location", user.preferredLocation,
                "photo", photoUrl + user.id, "swap_enabled", user.swapEnabled,
                "created_at", user.profileCreatedAt, "updated_at", user.updatedAt);
        return json("id", user.id, "name", user.name, "email", contact ? user.email : null,
                "phone_no", contact ? user.phone : null, "created_at", user.createdAt, "profile", profile);
    }

    /**
     * Reads a multipart body: fields into p, files' bytes into files.
     */
    private static void multipart(IHTTPSession session, String type, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // one char a byte, so that files keep their bytes
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), content);
            } else {
                p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private String organizationName(String id) {
        for (JsonElement organization : organizations) {
            if (organization.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                return organization.getAsJsonObject().get("name").getAsString();
            }
        }
        return null;
    }

    /**
     * The SMS stand-in: a new 4-digit code, printed to the log.
     */
    private void sendCode(User user) {
        String code;
        do {
            code = String.format("%04d", random.nextInt(10000));
        } while (code.equals(user.code));
        user.code = code;
        System.out.println("SMS to " + user.phone + ": your code is " + code);
    }

    private String token(User user) {
        if (user.token == null) {
            user.token = UUID.randomUUID().toString();
            tokens.put(user.token, user);
        }
        return user.token;
    }

    private User find(String key, String value) {
        for (User user : users) {
            String field = key.equals("id") ? String.valueOf(user.id) : key.equals("email") ? user.email : user.phone;
            if (value != null && value.equals(field)) {
                return user;
            }
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean contains(String field, String filter) {
        return blank(filter) || field.toLowerCase().contains(filter.trim().toLowerCase());
    }

    private static void required(Map<String, List<String>> errors, Map<String, String> p, String... fields) {
        for (String field : fields) {
            if (blank(p.get(field))) {
                error(errors, field, "The " + field.replace('_', ' ') + " field is required.");
            }
        }
    }

    private static void passwordsMatch(Map<String, List<String>> errors, String password, String again) {
        if (!blank(password) && !password.equals(again)) {
            error(errors, "re_enter_password", "The passwords do not match.");
        }
    }

    private static void error(Map<String, List<String>> errors, String field, String message) {
        errors.computeIfAbsent(field, f -> new ArrayList<>()).add(message);
    }

    /**
     * A JSON object from key, value pairs.
     */
    private JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    /**
     * HTTP 200; the body's status_code is 200 unless it gives one.
     */
    private Response ok(JsonObject body) {
        if (!body.has("status_code")) {
            body.addProperty("status_code", 200);
        }
        return reply(200, body);
    }

    private static Response reply(int status, JsonObject body) {
        return newFixedLengthResponse(Response.Status.lookup(status), "application/json", body.toString());
    }
}
