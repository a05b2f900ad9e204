// Stand-in for the app's backend, kept in memory for development and tests; not the real server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory stand-in for the backend. Routes on the last path segment (the script, e.g.
 * "user.php") plus the mod query value. Success: 200 with the answer as JSON. Error: 400 (401 for
 * code 501) with {"code":N,"message":"..."}. Unknown route: 404.
 */
public class StubServer {

    /** Handles one routed request; returns the answer object (serialized with Gson). */
    public interface Handler {
        Object handle(Request req);
    }

    /** Handles requests under a path prefix itself (bodies that are not JSON, answers that are not JSON). */
    public interface RawHandler {
        void handle(HttpExchange ex) throws IOException;
    }

    /** A handler's answer served as an HTML page (200, text/html) instead of JSON. */
    public static class Html {
        public final String html;

        public Html(String html) {
            this.html = html;
        }
    }

    /** Thrown by handlers to answer with an error body. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final int code;

        public ApiError(int code, String message) {
            this(code == 501 ? 401 : 400, code, message);
        }

        public ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, RawHandler> rawRoutes = new LinkedHashMap<String, RawHandler>();
    private final Accounts accounts;
    private final Catalogue catalogue;
    private final Profiles profiles;
    private final Apps apps;
    private final Circles circles;
    private final Shop shop;
    private final School school;
    private final Discovery discovery;
    private final Mine mine;
    private HttpServer http;

    public StubServer() {
        accounts = new Accounts();
        accounts.install(this);
        catalogue = Catalogue.load();
        catalogue.install(this);
        profiles = new Profiles(accounts, catalogue);
        profiles.install(this);
        apps = new Apps(accounts, catalogue);
        apps.install(this);
        circles = new Circles(accounts, profiles, apps);
        circles.install(this);
        shop = new Shop(accounts, circles);
        shop.install(this);
        school = new School(accounts, shop);
        school.install(this);
        discovery = new Discovery(accounts);
        discovery.install(this);
        mine = new Mine(accounts, profiles, circles, apps);
        mine.install(this);
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.listen(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("测试服务器已启动: http://127.0.0.1:" + s.port() + "/");
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public Accounts accounts() {
        return accounts;
    }

    public Catalogue catalogue() {
        return catalogue;
    }

    public Profiles profiles() {
        return profiles;
    }

    public Apps apps() {
        return apps;
    }

    public Circles circles() {
        return circles;
    }

    public Shop shop() {
        return shop;
    }

    public School school() {
        return school;
    }

    public Discovery discovery() {
        return discovery;
    }

    public Mine mine() {
        return mine;
    }

    /** Registers a handler for script (e.g. "user.php") and mod (e.g. "login"). */
    public synchronized void route(String script, String mod, Handler handler) {
        routes.put(script + "?" + mod, handler);
    }

    private synchronized Handler findRoute(String script, String mod) {
        return routes.get(script + "?" + mod);
    }

    /** Registers a handler for every path that starts with pathPrefix (e.g. "/qiniu"). */
    public synchronized void rawRoute(String pathPrefix, RawHandler handler) {
        rawRoutes.put(pathPrefix, handler);
    }

    private synchronized RawHandler findRawRoute(String path) {
        for (Map.Entry<String, RawHandler> e : rawRoutes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        RawHandler raw = findRawRoute(ex.getRequestURI().getPath());
        if (raw != null) {
            try {
                raw.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
            return;
        }
        int status;
        String out;
        String type = "application/json; charset=UTF-8";
        Request req = null;
        try {
            String path = ex.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String mod = query.get("mod");
            req = new Request(ex, script, mod, query, readBody(ex.getRequestBody()));
            Handler h = findRoute(script, mod);
            if (h == null) {
                throw new ApiError(404, 404, "接口不存在: " + script + "?mod=" + mod);
            }
            Object answer = h.handle(req);
            status = 200;
            if (answer instanceof Html) {
                out = ((Html) answer).html;
                type = "text/html; charset=UTF-8";
            } else {
                out = GSON.toJson(answer == null ? JsonNull.INSTANCE : answer);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorBody(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            status = 500;
            out = errorBody(500, "服务器内部错误");
        }
        if (status != 200) {
            System.out.println("  -> " + status + " " + out);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        if (req != null && req.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        }
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String errorBody(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return GSON.toJson(o);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Random lowercase hex string of the given number of bytes. */
    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** One incoming request as seen by handlers. */
    public static class Request {
        private final HttpExchange ex;
        private final String script;
        private final String mod;
        private final Map<String, String> query;
        private final byte[] bytes;
        private final String body;
        private final JsonObject json;
        String setCookie;

        Request(HttpExchange ex, String script, String mod, Map<String, String> query, byte[] bytes) {
            this.ex = ex;
            this.script = script;
            this.mod = mod;
            this.query = query;
            this.bytes = bytes;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.json = parseObject(body);
        }

        private static JsonObject parseObject(String body) {
            String t = body.trim();
            if (!t.startsWith("{")) {
                return null;
            }
            try {
                JsonElement e = JsonParser.parseString(t);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public String script() {
            return script;
        }

        public String mod() {
            return mod;
        }

        public String query(String name) {
            return query.get(name);
        }

        /** A request header, or null. */
        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The raw body, decoded as UTF-8. */
        public String body() {
            return body;
        }

        /** The raw body as sent, e.g. a multipart form. */
        public byte[] bytes() {
            return bytes;
        }

        /** The body as a JSON object, or null when it is not one. */
        public JsonObject json() {
            return json;
        }

        public boolean isJson() {
            return json != null;
        }

        /** A field of the JSON body as a string; null when absent, null or the body is not JSON. */
        public String str(String name) {
            if (json == null) {
                return null;
            }
            JsonElement e = json.get(name);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** Like str, but null for an empty string too. */
        public String nonEmpty(String name) {
            String s = str(name);
            return s == null || s.isEmpty() ? null : s;
        }

        public int intValue(String name, int def) {
            String s = str(name);
            if (s == null) {
                return def;
            }
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A cookie sent by the client, or null. */
        public String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers == null) {
                return null;
            }
            for (String h : headers) {
                for (String part : h.split(";")) {
                    String p = part.trim();
                    int eq = p.indexOf('=');
                    if (eq > 0 && p.substring(0, eq).trim().equals(name)) {
                        return p.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        /** Adds "name=value; Path=/" as the answer's Set-Cookie. */
        public void setCookie(String name, String value) {
            setCookie = name + "=" + value + "; Path=/";
        }
    }
}
