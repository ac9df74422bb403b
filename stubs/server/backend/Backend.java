/*
 * Replacement of the app's backend (the HTTP server behind service/*.java), for runs and tests on
 * this machine: JDK's com.sun.net.httpserver and Gson, state in memory seeded from seed.json.
 * Its wire contract is the app's code: `args` is a positional JSON array read from the form body or
 * the query, replies are JSON, errors are {"errors":[{"message":…}]} with a non-2xx status.
 * Controllers register their paths here, each in its own file.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public final class Backend {

    /** Replies keep null fields: the app's models read them as null, as the real server sends them. */
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The seed, beside this file; `${img}` in it stands for this server's image base. */
    static final String SEED = "stubs/server/backend/seed.json";

    public interface Handler {
        /** Returns the reply: a JsonElement, a String, a Number, a Boolean, null or a bean for Gson. */
        Object handle(Call call);
    }

    public interface Page {
        /** Returns the HTML of the page at this path (the part after the page's prefix). */
        String html(String rest);
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> rpc = new HashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final List<String[]> codes = new ArrayList<>();
    private final Random random = new Random();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastActivity = System.currentTimeMillis();
    private Map<String, JsonElement> tables;
    private volatile ChatServer chat;

    private Backend() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        reset();
        Controllers.register(this);
    }

    /** Starts the server on a free loopback port, with its state fresh from the seed. */
    public static Backend start() {
        try {
            Backend backend = new Backend();
            backend.http.start();
            System.out.println("backend: serving " + backend.url());
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The root: the app's rpcUrl is url()/rpc, its baseUrl url(), its imageUrl url()/img. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String imageBase() {
        return url() + "/img";
    }

    /** Drops every change and session, and reloads the seed. */
    public synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            JsonObject root = new JsonParser().parse(seed.replace("${img}", imageBase())).getAsJsonObject();
            tables = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                tables.put(entry.getKey(), entry.getValue());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        codes.clear();
        files.clear();
    }

    /** The chat server whose sessions chatController/isOnline reads; none where no chat runs. */
    public void chat(ChatServer chat) {
        this.chat = chat;
    }

    ChatServer chat() {
        return chat;
    }

    // ---------------------------------------------------------------- registration

    /** Serves the RPC path "controller/method", as the app appends it to its rpcUrl. */
    public void on(String path, Handler handler) {
        rpc.put(path, handler);
    }

    /** Serves the web pages whose path starts with this prefix, e.g. "/mobile/product/". */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    // ---------------------------------------------------------------- state

    /** The rows of a seeded table (an empty one is made for a name the seed lacks). */
    public synchronized JsonArray table(String name) {
        JsonElement table = tables.get(name);
        if (table == null) {
            table = new JsonArray();
            tables.put(name, table);
        }
        return table.getAsJsonArray();
    }

    /** A seeded object that is no table, such as the app's latest version. */
    public synchronized JsonObject value(String name) {
        return tables.get(name).getAsJsonObject();
    }

    public synchronized List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (filter.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The row with this id, or null. */
    public synchronized JsonObject row(String table, long id) {
        for (JsonObject row : rows(table, r -> true)) {
            if (r(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    /** The row with this id, or a 404 the app shows. */
    public JsonObject need(String table, long id, String what) {
        JsonObject row = row(table, id);
        if (row == null) {
            throw new Fail(404, what + "不存在");
        }
        return row;
    }

    /** Adds a row under the next free id and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        long id = 0;
        for (JsonObject other : rows(table, r -> true)) {
            id = Math.max(id, r(other, "id"));
        }
        row.addProperty("id", id + 1);
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, Predicate<JsonObject> which) {
        JsonArray rows = table(table);
        boolean removed = false;
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (which.test(rows.get(i).getAsJsonObject())) {
                rows.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** A number field of a row as a long, 0 where it is missing or null. */
    public static long r(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    /** A string field of a row, null where it is missing or null. */
    public static String s(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static boolean b(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    /** A copy of a row with only the named fields (missing ones as null), as a reply shows it. */
    public static JsonObject pick(JsonObject row, String... fields) {
        JsonObject view = new JsonObject();
        for (String field : fields) {
            JsonElement value = row.get(field);
            view.add(field, value == null ? JsonNull.INSTANCE : value);
        }
        return view;
    }

    public static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            array.add(row);
        }
        return array;
    }

    public static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(new JsonPrimitive(value));
        }
        return array;
    }

    /** Page pageNo (from 1) of pageSize rows. */
    public static <T> List<T> pageOf(List<T> rows, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    /**
     * The time-cursor page: rows whose time field is strictly older than the cursor (0 = newest),
     * newest first, at most size rows.
     */
    public static List<JsonObject> olderThan(List<JsonObject> rows, String timeField, long cursor, int size) {
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject row : rows) {
            if (cursor <= 0 || r(row, timeField) < cursor) {
                older.add(row);
            }
        }
        older.sort(Comparator.comparingLong((JsonObject row) -> r(row, timeField)).reversed());
        return pageOf(older, 1, size);
    }

    // ---------------------------------------------------------------- members and sessions

    /** Starts a session for the member; the value goes into the login reply's Set-Cookie. */
    public synchronized String openSession(int memberId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        sessions.put(token, memberId);
        return token;
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    /** The member of a request: its live JSESSIONID, else the cookie's username + md5 password. */
    synchronized JsonObject memberOf(Map<String, String> cookie) {
        Integer id = sessions.get(cookie.get("JSESSIONID"));
        if (id != null) {
            return row("members", id);
        }
        String username = cookie.get("username");
        String password = cookie.get("password");
        return username == null || password == null ? null : login(username, password);
    }

    /** The member whose username or mobile phone and md5 password match, or null. */
    public synchronized JsonObject login(String username, String md5) {
        for (JsonObject member : rows("members", m -> true)) {
            if ((username.equals(s(member, "username")) || username.equals(s(member, "mobilePhone")))
                    && md5.equalsIgnoreCase(s(member, "password"))) {
                return member;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- SMS codes

    /**
     * Sends an SMS code to a phone: there is no gateway, so the code is kept (and printed) where a
     * test reads it, as a person reads the SMS. Returns the code's id.
     */
    public synchronized long sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.add(new String[] {phone, code, purpose});
        System.out.println("backend: SMS to " + phone + " (" + purpose + "): " + code);
        return codes.size();
    }

    /** Sends a new code under the same id. */
    public synchronized void resendCode(long id) {
        String[] sent = code(id);
        sent[1] = String.format("%06d", random.nextInt(1000000));
        System.out.println("backend: SMS to " + sent[0] + " (" + sent[2] + "): " + sent[1]);
    }

    /** Whether the code matches the one sent under this id. */
    public synchronized boolean checkCode(long id, String code) {
        return id >= 1 && id <= codes.size() && codes.get((int) id - 1)[1].equals(code);
    }

    /** The phone the code with this id went to. */
    public synchronized String codePhone(long id) {
        return code(id)[0];
    }

    private String[] code(long id) {
        if (id < 1 || id > codes.size()) {
            throw new Fail(400, "验证码已失效，请重新获取");
        }
        return codes.get((int) id - 1);
    }

    /** The last code sent to this phone, as its owner reads it; null if none. */
    public synchronized String lastCode(String phone) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i)[0].equals(phone)) {
                return codes.get(i)[1];
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- images

    /** Keeps an uploaded file and returns the absolute URL it is served at. */
    public synchronized String store(String name, byte[] bytes) {
        String key = (files.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, bytes);
        return imageBase() + "/files/" + key;
    }

    public synchronized byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    // ---------------------------------------------------------------- waiting

    /** Whether a request is being served, or one ended less than quietMillis ago. */
    public boolean busy(long quietMillis) {
        return inFlight.get() > 0 || System.currentTimeMillis() - lastActivity < quietMillis;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/rpc/")) {
                serveRpc(exchange, path.substring("/rpc/".length()));
            } else if (path.equals("/img/image/upload")) {
                reply(exchange, 200, "application/json;charset=UTF-8",
                        Uploads.upload(this, exchange).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                byte[] image = file(path);
                reply(exchange, 200, "image/png", image != null ? image : Uploads.placeholder(path));
            } else {
                servePage(exchange, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "application/json;charset=UTF-8", errorBody(e.toString()));
        } finally {
            lastActivity = System.currentTimeMillis();
            inFlight.decrementAndGet();
            exchange.close();
        }
    }

    private void serveRpc(HttpExchange exchange, String path) throws IOException {
        Handler handler = rpc.get(path);
        if (handler == null) {
            System.out.println("backend: no handler for " + path);
            reply(exchange, 404, "application/json;charset=UTF-8", errorBody("未知的请求: " + path));
            return;
        }
        Map<String, String> form = form(read(exchange.getRequestBody()));
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String args = form.containsKey("args") ? form.get("args") : query.get("args");
        JsonArray array = args == null ? new JsonArray() : new JsonParser().parse(args).getAsJsonArray();
        Call call = new Call(this, path, array, cookie(exchange.getRequestHeaders().getFirst("cookie")));
        String body;
        int status = 200;
        try {
            Object result;
            synchronized (this) {
                result = handler.handle(call);
            }
            body = (result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result)).toString();
        } catch (Fail fail) {
            status = fail.status;
            body = new String(errorBody(fail.getMessage()), StandardCharsets.UTF_8);
        }
        System.out.println("backend: " + path + " " + args + " -> " + status + " "
                + (body.length() > 300 ? body.substring(0, 300) + "…" : body));
        for (Map.Entry<String, String> header : call.replyHeaders.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        reply(exchange, status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void servePage(HttpExchange exchange, String path) throws IOException {
        for (Map.Entry<String, Page> page : pages.entrySet()) {
            if (path.startsWith(page.getKey())) {
                String html;
                synchronized (this) {
                    html = page.getValue().html(path.substring(page.getKey().length()));
                }
                if (html != null) {
                    reply(exchange, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        reply(exchange, 404, "text/html;charset=UTF-8",
                "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    static byte[] errorBody(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The cookie header read leniently: name=value pairs split on ';', attributes ignored. */
    private static Map<String, String> cookie(String header) {
        if (header == null) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new HashMap<>();
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return values;
    }
}
