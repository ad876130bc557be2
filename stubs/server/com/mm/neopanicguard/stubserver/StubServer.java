/*
 * Stand-in server: replaces the app's own server (https://<prefix>guardservice.example/api/) and
 * Google's place text search (https://maps.googleapis.com/maps/api/place/textsearch/json), neither
 * of which can be had here. It serves only the calls the app's jobs make, from its own state in
 * memory (seeded from stubs/server-seed.json, guarded by one lock). It listens on 127.0.0.77:443
 * with the self-signed key the build makes (target/stub/stub.p12); the app's JVM reaches it
 * through -Djdk.net.hosts.file=stubs/hosts and a trust store holding its certificate.
 * Tests: StubServer.start() / StubServer.stop(). Standalone: bash stubs/run.sh.
 */
package com.mm.neopanicguard.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String DOMAIN = "guardservice.example";
    /** The address stubs/hosts maps the app's hosts to (another one, with its own hosts file, for a second run beside). */
    static final String HOST = System.getProperty("stubserver.address", "127.0.0.77");
    private static final String RUNNING = "stubserver.running";
    static final int PORT = 443;
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern WITH_ID = Pattern.compile("(user_place|user_emergency_contact|user_emergency_contact_group)/([^/]+)");
    private static final Pattern PROFILE = Pattern.compile("unauthorized/user/([^/]+)/profile_update");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    private final HttpsServer server;
    private final Object lock = new Object();
    private final JsonObject seed;
    private long nextId = 100;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Map<String, Object>> places = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> contacts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, Part> files = new HashMap<>();
    private final List<Map<String, Object>> passwordResets = new ArrayList<>();

    /** A signed-up person and what the server keeps for them. */
    static final class User {
        String id, prefix, email, password, firstname, lastname, dob, countryCode, mobile, avatar, hash, created;
        int promptPasswordUpdate;
        JsonObject settings; // the shared settings with this user's own over them; null: the shared ones
        final Map<String, String> profile = new LinkedHashMap<>(), device = new LinkedHashMap<>();
        Map<String, Object> alert, journey, meeting, deviceState;
        final List<Object> track = new ArrayList<>(), events = new ArrayList<>(), evidence = new ArrayList<>(),
                reports = new ArrayList<>(), history = new ArrayList<>();
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
    }

    /** One request: its route (path below /api/ without the legacy "&k=v" tail) and its fields. */
    static final class Req {
        String method, route, prefix, hostHeader, token;
        final Map<String, String> form = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        String field(String k) { String v = form.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return form.containsKey(k); }
    }

    static final class Reply {
        final int status;
        final Map<String, Object> body;
        Reply(int status, Map<String, Object> body) { this.status = status; this.body = body; }
    }

    /** Starts the server once (later calls do nothing); stop() then start() gives fresh seeded state. */
    public static synchronized void start() throws Exception {
        if (running != null && System.getProperties().get(RUNNING) == running.server) return;
        // Each Robolectric sandbox of a test JVM loads this class anew: stop the one another left on the address.
        Object other = System.getProperties().remove(RUNNING);
        if (other != null) ((HttpsServer) other).stop(0);
        String keystore = System.getProperty("stubserver.keystore", "target/stub/stub.p12");
        String seed = System.getProperty("stubserver.seed", "stubs/server-seed.json");
        running = new StubServer(Paths.get(keystore), Paths.get(seed));
        System.getProperties().put(RUNNING, running.server);
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        System.getProperties().remove(RUNNING, running.server);
        running = null;
    }

    /** For the tests and the start: what the server holds for that user under "reports", "evidence" or "avatar", as JSON. */
    public static synchronized String stored(String email, String what) {
        synchronized (running.lock) {
            for (User u : running.users) {
                if (u.email.equals(email)) return GSON.toJson(what.equals("reports") ? u.reports : what.equals("avatar") ? u.avatar : u.evidence);
            }
            return null;
        }
    }

    /** For the tests: what the server keeps for that user (events, open alert, closed alerts), as JSON. */
    public static String stateOf(String email) {
        synchronized (running.lock) {
            for (User u : running.users) {
                if (u.email.equals(email)) return GSON.toJson(map("events", u.events, "alert", u.alert, "meeting", u.meeting, "journey", u.journey, "history", u.history, "track", u.track));
            }
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on https://" + HOST + ":" + PORT + " for " + DOMAIN
                + ", *." + DOMAIN + " and maps.googleapis.com (Ctrl-C stops it)");
    }

    private StubServer(java.nio.file.Path keystore, java.nio.file.Path seedFile) throws Exception {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("host").getAsString(), o.get("email").getAsString(), o.get("password").getAsString());
            u.firstname = o.get("firstname").getAsString();
            u.lastname = o.get("lastname").getAsString();
            u.dob = o.get("dob").getAsString();
            u.countryCode = o.get("mobile_country_code").getAsString();
            u.mobile = o.get("mobile_number").getAsString();
            u.promptPasswordUpdate = o.get("prompt_password_update").getAsInt();
            if (o.has("settings")) {
                u.settings = seed.getAsJsonObject("settings").deepCopy();
                o.getAsJsonObject("settings").entrySet().forEach(s -> u.settings.add(s.getKey(), s.getValue()));
            }
            if (o.has("contacts")) {   // e.g. a contact whose groups were all deleted
                for (JsonElement c : o.getAsJsonArray("contacts")) newRow(contacts, u).putAll(GSON.fromJson(c, Map.class));
            }
        }
        if (seed.has("files")) {
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
                files.put(f.getKey(), new Part("file", f.getKey(), java.util.Base64.getDecoder().decode(f.getValue().getAsString())));
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handleApi);
        server.createContext("/maps/api/", this::handleGoogle);
        server.createContext("/", x -> send(x, 404, fail("Unknown route").body));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---- HTTP plumbing ----

    private void handleApi(HttpExchange x) throws IOException {
        try {
            String raw = x.getRequestURI().getRawPath().substring("/api/".length()).replaceFirst("^/+", "");
            Req r = new Req();
            r.method = x.getRequestMethod().toUpperCase(Locale.ROOT);
            String[] legacy = raw.split("&");
            r.route = pct(legacy[0]);
            for (int i = 1; i < legacy.length; i++) {
                String[] kv = legacy[i].split("=", 2);
                r.form.put(pct(kv[0]), kv.length > 1 ? pct(kv[1]) : null);
            }
            String host = x.getRequestHeaders().getFirst("Host");
            r.hostHeader = host == null ? DOMAIN : host;
            String name = r.hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.prefix = name.endsWith(DOMAIN) ? name.substring(0, name.length() - DOMAIN.length()) : "";
            r.token = x.getRequestHeaders().getFirst("Auth-Token");
            if (r.token == null) r.token = r.form.get("access_token");
            if (r.route.startsWith("files/") && r.method.equals("GET")) {
                serveFile(x, r.route.substring("files/".length()));
                return;
            }
            readBody(x, r);
            Reply out;
            synchronized (lock) {
                out = dispatch(r);
            }
            send(x, out.status, out.body);
        } catch (RuntimeException e) {
            send(x, 500, fail(String.valueOf(e)).body);
        }
    }

    private static String pct(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange x, int status, Object body) throws IOException {
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveFile(HttpExchange x, String id) throws IOException {
        Part p;
        synchronized (lock) {
            p = files.get(id);
        }
        if (p == null) {
            send(x, 404, fail("Unknown file").body);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(p.filename == null ? "" : p.filename);
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(200, p.data.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(p.data);
        }
    }

    /** Form (x-www-form-urlencoded, bare keys allowed) or multipart body into r.form / r.parts. */
    private static void readBody(HttpExchange x, Req r) throws IOException {
        byte[] body;
        try (InputStream in = x.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        String lower = type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                r.form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null);
            }
        } else if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) readMultipart(body, m.group(1), r);
        }
    }

    private static void readMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name"), filename = headerParam(head, "filename");
            if (filename != null) {
                r.parts.add(new Part(name, filename, data));
            } else if (name != null) {
                Matcher cs = Pattern.compile("(?i)charset=([\\w-]+)").matcher(head);
                r.form.put(name, new String(data, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- replies ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply ok(Object... kv) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(kv));
        return new Reply(200, m);
    }

    private static Reply fail(String message) {
        return new Reply(200, map("success", false, "error", new String[]{message}, "message", message));
    }

    private static Reply status(int status, String message) {
        return new Reply(status, fail(message).body);
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- routes ----

    private Reply dispatch(Req r) {
        String route = r.route, id = null;
        Matcher m = WITH_ID.matcher(route);
        if (m.matches()) {
            route = m.group(1) + "/{id}";
            id = m.group(2);
        }
        m = PROFILE.matcher(route);
        if (m.matches()) {
            route = "unauthorized/user/{id}/profile_update";
            id = m.group(1);
        }
        String key = r.method + " " + route;
        switch (key) {
            case "POST auth": return auth(r);
            case "GET unauthorized/app_settings": return ok("data", seed.get("registration_settings"));
            case "POST unauthorized/reset_password": return resetPassword(r);
            case "POST unauthorized/user_register": return register(r);
            case "POST unauthorized/user/{id}/profile_update": return profileUpdate(r, id);
            default: break;
        }
        User u = r.token == null ? null : tokens.get(r.token);
        if (u == null) return status(403, "Not signed in");
        switch (key) {
            case "GET user/app_settings": return ok("data", u.settings != null ? u.settings : seed.get("settings"));
            case "GET user/logout": tokens.remove(r.token); return ok();
            case "POST user/password": return setPassword(u, r);
            case "PUT user/mobile": return setMobile(u, r);
            case "GET zones": return ok("data", seed.get("zones"));
            case "GET user_place": return ok("data", owned(places, u));
            case "POST user_place": return savePlace(u, r, null);
            case "PUT user_place/{id}": return savePlace(u, r, id);
            case "DELETE user_place/{id}": return delete(places, u, id, "place");
            case "GET user_emergency_contact_group": return ok("data", owned(groups, u));
            case "POST user_emergency_contact_group": return saveGroup(u, r, null);
            case "PUT user_emergency_contact_group/{id}": return saveGroup(u, r, id);
            case "DELETE user_emergency_contact_group/{id}": return deleteGroup(u, id);
            case "GET user_emergency_contact": return ok("data", owned(contacts, u));
            case "POST user_emergency_contact": return saveContact(u, r, null);
            case "PUT user_emergency_contact/{id}": return saveContact(u, r, id);
            case "DELETE user_emergency_contact/{id}": return delete(contacts, u, id, "contact");
            case "POST event/type": return event(u, r);
            case "POST event/location": return location(u, r);
            case "POST event/deviceState":
                u.deviceState = new LinkedHashMap<>(r.form);
                u.deviceState.put("received_at", now());
                return ok();
            case "GET event/testAlert": return testAlert(u);
            case "GET event/closeAlert": return closeAlert(u);
            case "POST event/journey/start": return startJourney(u, r);
            case "GET event/journey/end": return endJourney(u, "completed");
            case "GET event/journey/cancel": return endJourney(u, "cancelled");
            case "POST event/meeting/create": return createMeeting(u, r);
            case "POST event/meeting/update": return updateMeeting(u, r);
            case "GET event/meeting/cancel": return cancelMeeting(u);
            case "POST file_upload/user/avatar": return avatar(u, r);
            case "POST file_upload/event/evidence":
            case "POST documentUpload": return evidence(u, r);
            case "POST user_document": return report(u, r);
            default: return status(404, "Unknown route " + key);
        }
    }

    private User newUser(String prefix, String email, String password) {
        User u = new User();
        u.id = newId();
        u.prefix = prefix;
        u.email = email;
        u.password = password;
        u.created = now();
        u.hash = UUID.randomUUID().toString().replace("-", "");
        users.add(u);
        return u;
    }

    private User userOnHost(String prefix, String email) {
        for (User u : users) {
            if (u.prefix.equals(prefix) && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private Reply auth(Req r) {
        User u = userOnHost(r.prefix, r.field("username"));
        if (u == null) return status(401, "Unknown user");
        if (!u.password.equals(r.form.get("password"))) return fail("Wrong email or password");
        for (String k : new String[]{"registrationId", "lat", "long", "duid", "device_platform"}) {
            u.device.put(k, r.form.get(k));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> data = map("id", Long.parseLong(u.id), "username", u.email, "email", u.email,
                "firstname", u.firstname, "lastname", u.lastname, "dob", u.dob,
                "mobile_country_code", u.countryCode, "mobile_number", u.mobile, "sim_serial", "",
                "avatar", u.avatar, "created_at", u.created, "updated_at", u.created,
                "prompt_password_update", u.promptPasswordUpdate,
                "auto_login_link", "https://" + u.prefix + DOMAIN + "/profile/?token=" + token);
        return ok("authToken", token, "data", data);
    }

    private Reply resetPassword(Req r) {
        User u = userOnHost(r.prefix, r.field("email"));
        if (u == null) return fail("No account with this email");
        passwordResets.add(map("user_id", u.id, "email", u.email, "at", now()));
        return ok("message", "A reset link was sent to " + u.email);
    }

    private Reply register(Req r) {
        String email = r.field("data[email]"), password = r.field("data[password]");
        for (String k : new String[]{"firstname", "lastname", "email", "password", "mobile_number"}) {
            if (r.field("data[" + k + "]").isEmpty()) return fail("The " + k + " is required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("The email is not valid");
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        // Registration is restricted to the listed domains (an empty list allows every domain).
        JsonArray allowed = seed.getAsJsonObject("registration_settings").getAsJsonArray("registration_restricted_domains");
        boolean listed = allowed.size() == 0;
        for (JsonElement d : allowed) listed |= d.getAsString().equalsIgnoreCase(domain);
        if (!listed) return fail("Registration from " + domain + " is not allowed");
        if (userOnHost(r.prefix, email) != null) return fail("The email is already taken");
        if (!password.equals(r.field("data[password2]"))) return fail("The passwords do not match");
        if (!"true".equals(r.field("data[agree_to_terms]"))) return fail("The terms must be accepted");
        User u = newUser(r.prefix, email, password);
        u.firstname = r.field("data[firstname]");
        u.lastname = r.field("data[lastname]");
        u.countryCode = r.field("data[mobile_country_code]");
        u.mobile = r.field("data[mobile_number]");
        u.dob = r.field("data[dob][0]") + "-" + r.field("data[dob][1]") + "-" + r.field("data[dob][2]");
        return ok("id", Long.parseLong(u.id), "updateUserProfileHash", u.hash);
    }

    private Reply profileUpdate(Req r, String id) {
        User u = null;
        for (User each : users) {
            if (each.id.equals(id) && each.prefix.equals(r.prefix)) u = each;
        }
        if (u == null) return fail("Unknown user");
        if (!u.hash.equals(r.field("data[hash]"))) return fail("The profile hash is not valid");
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (!e.getKey().equals("data[hash]")) u.profile.put(e.getKey(), e.getValue());
        }
        u.hash = UUID.randomUUID().toString().replace("-", "");
        return ok("id", Long.parseLong(u.id), "updateUserProfileHash", u.hash);
    }

    private Reply setPassword(User u, Req r) {
        if (r.field("password").isEmpty()) return fail("The password is required");
        u.password = r.form.get("password");
        u.promptPasswordUpdate = 0;
        return ok();
    }

    private Reply setMobile(User u, Req r) {
        if (r.field("mobile_number").isEmpty()) return fail("The mobile number is required");
        u.mobile = r.field("mobile_number");
        if (r.has("mobile_country_code")) u.countryCode = r.field("mobile_country_code");
        return ok();
    }

    private static List<Map<String, Object>> owned(Map<String, Map<String, Object>> table, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table.values()) {
            if (u.id.equals(row.get("user_id"))) out.add(row);
        }
        return out;
    }

    /** The user's row with this id, or null when there is none. */
    private static Map<String, Object> find(Map<String, Map<String, Object>> table, User u, String id) {
        Map<String, Object> row = id == null ? null : table.get(id);
        return row != null && u.id.equals(row.get("user_id")) ? row : null;
    }

    private Map<String, Object> newRow(Map<String, Map<String, Object>> table, User u) {
        String id = newId();
        Map<String, Object> row = map("id", id, "user_id", u.id, "created_at", now());
        table.put(id, row);
        return row;
    }

    private Reply delete(Map<String, Map<String, Object>> table, User u, String id, String what) {
        if (find(table, u, id) == null) return fail("Unknown " + what);
        table.remove(id);
        return ok();
    }

    private Reply savePlace(User u, Req r, String id) {
        Map<String, Object> row = find(places, u, id);
        if (id != null && row == null) return fail("Unknown place");
        if (id == null || r.has("latitude") || r.has("longitude")) {
            if (number(r.field("latitude")) == null || number(r.field("longitude")) == null) {
                return fail("The latitude and longitude must be numbers");
            }
        }
        if (id == null && r.field("name").isEmpty()) return fail("The name is required");
        if (row == null) row = newRow(places, u);
        for (String k : new String[]{"name", "address", "latitude", "longitude"}) {
            if (r.has(k)) row.put(k, r.field(k));
        }
        Double radius = number(r.field("radius"));
        if (radius != null || !row.containsKey("radius")) row.put("radius", radius == null ? 10L : radius.longValue());
        row.put("updated_at", now());
        return ok("id", row.get("id"));
    }

    private Reply saveGroup(User u, Req r, String id) {
        Map<String, Object> row = find(groups, u, id);
        if (id != null && row == null) return fail("Unknown group");
        if (id == null && r.field("name").isEmpty()) return fail("The name is required");
        if (row == null) {
            int first = owned(groups, u).isEmpty() ? 1 : 0;
            row = newRow(groups, u);
            row.put("is_default", first);
        }
        if (r.has("name")) row.put("name", r.field("name"));
        String active = r.has("is_active") ? r.field("is_active") : null;
        if (active != null || !row.containsKey("is_active")) row.put("is_active", "0".equals(active) ? 0 : 1);
        return ok("id", row.get("id"));
    }

    private Reply deleteGroup(User u, String id) {
        if (find(groups, u, id) == null) return fail("Unknown group");
        if (owned(groups, u).size() == 1) return fail("The last group can't be deleted");
        groups.remove(id);
        for (Map<String, Object> c : owned(contacts, u)) {
            ((List<?>) c.get("groups")).remove(id);
        }
        return ok();
    }

    private Reply saveContact(User u, Req r, String id) {
        Map<String, Object> row = find(contacts, u, id);
        if (id != null && row == null) return fail("Unknown contact");
        if (id == null && r.field("name").isEmpty()) return fail("The name is required");
        List<String> groupIds = new ArrayList<>();
        for (String g : r.field("group_id").split(",")) {
            if (g.trim().isEmpty()) continue;
            if (find(groups, u, g.trim()) == null) return fail("Unknown group " + g.trim());
            groupIds.add(g.trim());
        }
        if (row == null) row = newRow(contacts, u);
        for (String k : new String[]{"name", "email", "mobile_country_code", "mobile_number", "avatar"}) {
            if (r.has(k) || !row.containsKey(k)) row.put(k, r.field(k));
        }
        row.put("phone", row.get("mobile_number"));
        if (r.has("group_id") || !row.containsKey("groups")) row.put("groups", groupIds);
        row.put("updated_at", now());
        return ok("id", row.get("id"));
    }

    private Reply event(User u, Req r) {
        Map<String, Object> e = new LinkedHashMap<>(r.form);
        e.put("received_at", now());
        u.events.add(e);
        if (u.alert == null) u.alert = map("id", newId(), "opened_at", now(), "locations", new ArrayList<>(), "evidence", new ArrayList<>());
        u.alert.putAll(r.form);
        return ok("id", u.alert.get("id"));
    }

    @SuppressWarnings("unchecked")
    private Reply location(User u, Req r) {
        Map<String, Object> fix = new LinkedHashMap<>(r.form);
        fix.put("received_at", now());
        u.track.add(fix);
        if (u.alert != null) ((List<Object>) u.alert.get("locations")).add(fix);
        if (u.journey != null) ((List<Object>) u.journey.get("locations")).add(fix);
        return ok();
    }

    private Reply testAlert(User u) {
        if (u.alert != null) return fail("An alert is already open");
        u.alert = map("id", newId(), "test", true, "opened_at", now(), "locations", new ArrayList<>(), "evidence", new ArrayList<>());
        return ok("id", u.alert.get("id"));
    }

    private Reply closeAlert(User u) {
        if (u.alert == null) return fail("No alert is open");
        u.alert.put("closed_at", now());
        u.history.add(u.alert);
        u.alert = null;
        return ok();
    }

    private Reply startJourney(User u, Req r) {
        if (u.journey != null) return fail("A journey is already in progress");
        for (String k : new String[]{"start_latitude", "start_longitude", "end_latitude", "end_longitude"}) {
            if (number(r.field(k)) == null) return fail("The " + k + " must be a number");
        }
        u.journey = new LinkedHashMap<>(r.form);
        u.journey.putAll(map("id", newId(), "started_at", now(), "locations", new ArrayList<>()));
        return ok("id", u.journey.get("id"));
    }

    private Reply endJourney(User u, String how) {
        if (u.journey == null) return fail("No journey is in progress");
        u.journey.putAll(map("status", how, "ended_at", now()));
        u.history.add(u.journey);
        u.journey = null;
        return ok();
    }

    private static Long seconds(Req r) {
        Double t = number(r.field("timer"));
        return t == null || t <= 0 ? null : t.longValue();
    }

    private Reply createMeeting(User u, Req r) {
        if (u.meeting != null) return fail("A meeting is already in progress");
        Long timer = seconds(r);
        if (timer == null) return fail("The timer must be a positive number of seconds");
        u.meeting = map("id", newId(), "notes", r.field("notes"), "timer", timer, "started_at", now(),
                "ends_at", LocalDateTime.now(ZoneOffset.UTC).plusSeconds(timer).format(TIME));
        return ok("id", u.meeting.get("id"));
    }

    private Reply updateMeeting(User u, Req r) {
        if (u.meeting == null) return fail("No meeting is in progress");
        Long timer = seconds(r);
        if (timer == null) return fail("The timer must be a positive number of seconds");
        // the app sends the time it adds to the running meeting
        u.meeting.put("timer", ((Number) u.meeting.get("timer")).longValue() + timer);
        u.meeting.put("ends_at", LocalDateTime.parse((String) u.meeting.get("ends_at"), TIME).plusSeconds(timer).format(TIME));
        return ok();
    }

    private Reply cancelMeeting(User u) {
        if (u.meeting == null) return fail("No meeting is in progress");
        u.meeting.putAll(map("status", "cancelled", "ended_at", now()));
        u.history.add(u.meeting);
        u.meeting = null;
        return ok();
    }

    private Reply avatar(User u, Req r) {
        if (r.parts.isEmpty() || r.parts.get(0).data.length == 0) return fail("No image was sent");
        String id = newId();
        files.put(id, r.parts.get(0));
        u.avatar = "https://" + r.hostHeader + "/api/files/" + id;
        return ok("url", u.avatar);
    }

    /** Keeps each file part, served at files/{id}, and gives its metadata. */
    private List<Object> describe(List<Part> parts) {
        List<Object> out = new ArrayList<>();
        for (Part p : parts) {
            try {
                byte[] sha = MessageDigest.getInstance("SHA-256").digest(p.data);
                String id = newId();
                files.put(id, p);
                out.add(map("part", p.name, "filename", p.filename, "size", p.data.length,
                        "sha256", String.format("%064x", new java.math.BigInteger(1, sha)), "file", "files/" + id));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Reply evidence(User u, Req r) {
        if (r.parts.isEmpty()) return fail("No file was sent");
        Map<String, Object> e = new LinkedHashMap<>(r.form);
        e.remove("access_token");
        e.putAll(map("id", newId(), "route", r.route, "files", describe(r.parts), "received_at", now()));
        if (u.alert != null) {
            e.put("alert_id", u.alert.get("id"));
            ((List<Object>) u.alert.get("evidence")).add(e);
        }
        u.evidence.add(e);
        return ok("id", e.get("id"));
    }

    private Reply report(User u, Req r) {
        if (r.form.isEmpty() && r.parts.isEmpty()) return fail("The report is empty");
        Map<String, Object> e = new LinkedHashMap<>(r.form);
        e.putAll(map("id", newId(), "files", describe(r.parts), "received_at", now()));
        u.reports.add(e);
        return ok("id", e.get("id"));
    }

    // ---- Google place text search ----

    private void handleGoogle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!x.getRequestURI().getPath().equals("/maps/api/place/textsearch/json")) {
            send(x, 404, map("status", "NOT_FOUND", "results", new ArrayList<>()));
            return;
        }
        if (q.getOrDefault("key", "").isEmpty()) {
            send(x, 200, map("status", "REQUEST_DENIED", "error_message", "The request is missing an API key.", "results", new ArrayList<>()));
            return;
        }
        String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        double[] at = null;
        String[] ll = q.getOrDefault("location", "").split(",");
        if (ll.length == 2 && number(ll[0]) != null && number(ll[1]) != null) at = new double[]{number(ll[0]), number(ll[1])};
        Double radius = number(q.getOrDefault("radius", ""));
        List<Object[]> found = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("gazetteer")) {
            JsonObject p = e.getAsJsonObject();
            String text = (p.get("name").getAsString() + " " + p.get("address").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = !words[0].isEmpty();
            for (String w : words) all &= text.contains(w);
            double lat = p.get("lat").getAsDouble(), lng = p.get("lng").getAsDouble();
            double d = at == null ? 0 : metres(at[0], at[1], lat, lng);
            if (all && (at == null || radius == null || d <= radius)) found.add(new Object[]{d, p});
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JsonArray results = new JsonArray();
        for (Object[] f : found) {
            JsonObject p = (JsonObject) f[1];
            results.add(GSON.toJsonTree(map("name", p.get("name"), "formatted_address", p.get("address"),
                    "geometry", map("location", map("lat", p.get("lat"), "lng", p.get("lng"))),
                    "place_id", "stub-" + p.get("name").getAsString().toLowerCase(Locale.ROOT).replace(' ', '-'))));
        }
        send(x, 200, map("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
