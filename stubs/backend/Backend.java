/*
 * Stand-in for the app's own server (the one APIInterfacePHP talks to), which can't be had here.
 * A small working replacement: the JDK's com.sun.net.httpserver + Gson, listening on 127.0.0.1 at the
 * port of R.string.url_php. It keeps users, products, images, chats, messages, rents and assessments in
 * memory and computes every answer from what it stores; reference data (categories, fields and their
 * data, banners, application versions, demo users and products) comes from backend/data.json.
 * This file is the core (server, routing, users and tokens, images); each Backend* file beside it adds
 * the endpoints of one part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {

    public static final int DEFAULT_PORT = 8089;

    /** One request, as a handler sees it. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public byte[] raw;
        /** The bearer token sent, or null. */
        public String token;
        /** The signed-in user (a row of the "users" table), or null. */
        public JsonObject user;

        public JsonObject body() {
            JsonElement e = raw == null || raw.length == 0 ? null : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public long id(String param) {
            return Long.parseLong(params.get(param));
        }

        public long userId() {
            return user.get("userId").getAsLong();
        }
    }

    /** One answer: a status and a JSON body, or raw bytes. */
    public static class Res {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Res json(Object body) {
            return status(200, body);
        }

        public static Res status(int status, Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Res(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        /** Adds a response header (e.g. x-total-count); returns this answer. */
        public Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public static Res empty(int status) {
            return new Res(status, new byte[0], null);
        }

        /** An error with the body the app reads (ResponseErrorServerPHP): a code and a message. */
        public static Res error(int status, int code, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            return status(status, error);
        }

        public static Res error(int status, String message) {
            return error(status, status, message);
        }
    }

    public interface Handler {
        Res handle(Req req) throws Exception;
    }

    private static class Route {
        String method;
        String path;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        boolean open;
        boolean rawToken;
        Handler handler;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static Backend running;

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, Map<Long, JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, long[]> accessTokens = new ConcurrentHashMap<>();   // token -> {userId, expiry}
    private final Map<String, long[]> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    public final JsonObject data;
    private HttpServer server;

    /** How long an access token lives; -Dbackend.accessTokenMillis shortens it (a test sees a refresh). */
    public long accessTokenMillis = Long.getLong("backend.accessTokenMillis", 15 * 60 * 1000L);

    public Backend() {
        data = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("/backend/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            String password = user.remove("password").getAsString();
            user.addProperty("passwordHash", hash(password));
            insert("users", user, "userId");
        }
        ids.put("brands", 1000L);   // suggested brands get ids after the data file's field data
        for (JsonElement p : data.getAsJsonArray("products")) {
            insert("products", p.getAsJsonObject().deepCopy(), "id");
        }
        BackendAuth.register(this);
        BackendProducts.register(this);
        BackendProduct.register(this);
        BackendProductEdit.register(this);
        BackendChats.register(this);
        BackendRents.register(this);
        BackendAccount.register(this);
        BackendPush.register(this);
    }

    /**
     * Starts the stand-in on 127.0.0.1 (the start and the tests run it in-process). Once per JVM: a
     * second class loader (another Robolectric sandbox) finds the port taken and leaves the first one
     * serving.
     */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            Backend backend = new Backend();
            try {
                backend.listen(Integer.getInteger("backend.port", DEFAULT_PORT));
            } catch (BindException e) {
                System.err.println("backend stand-in: port taken, the one already listening serves");
            }
            running = backend;
        }
        return running;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    // ---------------------------------------------------------------- routing

    /** A route that needs a valid access token. */
    public void route(String method, String path, Handler handler) {
        add(method, path, handler, false);
    }

    /** A route that also answers without a token (the user is known when a valid one is sent). */
    public void open(String method, String path, Handler handler) {
        add(method, path, handler, true);
    }

    /** A route whose bearer token is not an access token (refresh token, Google's id token): req.token. */
    public void withToken(String method, String path, Handler handler) {
        add(method, path, handler, true).rawToken = true;
    }

    private Route add(String method, String path, Handler handler, boolean open) {
        Route route = new Route();
        route.method = method;
        route.path = path;
        route.open = open;
        route.handler = handler;
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            route.names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last)));
        route.pattern = Pattern.compile(regex.toString());
        routes.add(route);
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Res res;
        try {
            res = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.error(500, String.valueOf(e));
        }
        if (res.type != null) exchange.getResponseHeaders().set("Content-Type", res.type);
        res.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(res.body);
            }
        }
        exchange.close();
    }

    private Res dispatch(HttpExchange exchange) throws Exception {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getRawPath().substring(1);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                req.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            req.raw = readAll(in);
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!route.method.equals(req.method) || !m.matches()) continue;
            for (int i = 0; i < route.names.size(); i++) req.params.put(route.names.get(i), decode(m.group(i + 1)));
            req.token = token;
            if (token != null && !route.rawToken) {
                req.user = userOfToken(accessTokens, token);
                if (req.user == null) return Res.error(401, "Token caducado o no válido");
            }
            if (req.user == null && !route.open) return Res.error(401, "Se necesita iniciar sesión");
            return route.handler.handle(req);
        }
        if (req.method.equals("GET") && req.path.startsWith("images/")) {
            byte[] image = images.computeIfAbsent(req.path.substring(7), Backend::placeholderPng);
            return new Res(200, image, "image/png");
        }
        return Res.error(404, "No existe " + req.method + " " + req.path);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- tables

    public Map<Long, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Stores row under a new id, written into its idField; returns the row. */
    public synchronized JsonObject insert(String table, JsonObject row, String idField) {
        long id = row.has(idField) && !row.get(idField).isJsonNull() ? row.get(idField).getAsLong() : ids.getOrDefault(table, 0L) + 1;
        ids.put(table, Math.max(id, ids.getOrDefault(table, 0L)));
        row.addProperty(idField, id);
        table(table).put(id, row);
        return row;
    }

    public JsonObject user(long userId) {
        return table("users").get(userId);
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject user : table("users").values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    // ---------------------------------------------------------------- tokens and passwords

    public static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("talrinia:" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new access and refresh token for the user, as ResponseBodyAuthenticate carries them. */
    public JsonObject issueTokens(JsonObject user) {
        long userId = user.get("userId").getAsLong();
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new long[]{userId, System.currentTimeMillis() + accessTokenMillis});
        refreshTokens.put(refresh, new long[]{userId, System.currentTimeMillis() + 30L * 24 * 3600 * 1000});
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", access);
        body.addProperty("refreshToken", refresh);
        body.addProperty("userId", userId);
        return body;
    }

    /** The user of a refresh token that is still valid; it stays valid until it expires (the app keeps only the access token a refresh gives). */
    public JsonObject useRefreshToken(String token) {
        return userOfToken(refreshTokens, token);
    }

    /** Drops every token of the user (account deleted). */
    public void revokeTokens(long userId) {
        accessTokens.values().removeIf(t -> t[0] == userId);
        refreshTokens.values().removeIf(t -> t[0] == userId);
    }

    private JsonObject userOfToken(Map<String, long[]> tokens, String token) {
        long[] entry = tokens.get(token);
        if (entry == null || entry[1] < System.currentTimeMillis()) return null;
        return user(entry[0]);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---------------------------------------------------------------- images

    /** Keeps an uploaded image (base64 as the app sends it) and returns its path below the base URL. */
    public String storeImage(String base64) {
        String name = "u" + newToken() + ".jpg";
        images.put(name, Base64.getMimeDecoder().decode(base64));
        return "images/" + name;
    }

    /** A plain 8x8 PNG of one colour taken from the name: the placeholder for images the data file names. */
    static byte[] placeholderPng(String name) {
        int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 8; y++) {
                raw.write(0);
                for (int x = 0; x < 8; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buffer = new byte[1024];
            int n = deflater.deflate(buffer);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, n));
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- JSON helpers

    public static JsonArray array(Iterable<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) array.add(row);
        return array;
    }

    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e instanceof JsonNull ? null : e.getAsString();
    }

    public static Double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e instanceof JsonNull ? null : e.getAsDouble();
    }

    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
