package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend servers, which can't be had here. A plain JDK HTTP server: the JVM's
 * http.proxyHost/http.proxyPort settings send every plain-http request of the app, whatever its host, here,
 * and each route computes its answer from the request, from the data files in stubs/backend/data and from
 * the state it keeps. Each area registers its paths in its own *Routes class.
 */
public final class Backend {

    /** One route: the answer to a call, a JSONObject, a String, a byte[] or a {@link Reply}. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A received request. */
    public static final class Call {
        public final String method;
        public final URI uri;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final byte[] body;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI u = ex.getRequestURI();
            uri = u.getHost() != null ? u : URI.create("http://" + ex.getRequestHeaders().getFirst("Host") + u);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            query = Backend.params(uri.getRawQuery());
            body = readAll(ex.getRequestBody());
        }

        public String path() {
            return uri.getPath();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws Exception {
            String t = text().trim();
            return t.isEmpty() ? new JSONObject() : new JSONObject(t);
        }

        /** Query and url-encoded form parameters together. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) all.putAll(Backend.params(text()));
            return all;
        }
    }

    /** An answer with its own status, type or headers. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static Backend shared;

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastAnswer;
    private final HttpServer server;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool()); // a slow request holds up no other
        register();
        server.start();
    }

    /** Every area's routes. */
    private void register() {
        CoreRoutes.register(this);
        AccountRoutes.register(this);
        UpgradeRoutes.register(this);
        PersonalRoutes.register(this);
        CloudnewsRoutes.register(this);
        ScreensRoutes.register(this);
        ServiceRoutes.register(this);
        DevinfoRoutes.register(this);
    }

    /** The one stand-in of a test run, on the port that the proxy setting names. */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) shared = new Backend(Integer.getInteger("http.proxyPort"));
        return shared;
    }

    public static synchronized void stopShared() {
        if (shared != null) shared.server.stop(0);
        shared = null;
    }

    /** A path, or a prefix ending in '*'. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public static File data(String name) {
        return new File(System.getProperty("backend.data", "stubs/backend/data"), name);
    }

    public static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    private Handler find(String path) {
        Handler h = routes.get(path);
        String best = null;
        if (h == null) {
            for (String key : routes.keySet()) {
                if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                        && (best == null || key.length() > best.length())) best = key;
            }
            if (best != null) h = routes.get(best);
        }
        return h;
    }

    /** True when no request is open and none was answered in the last ms milliseconds. */
    public boolean quietFor(long ms) {
        return busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= ms;
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Call call = new Call(ex);
            Handler h = find(call.path());
            reply = h == null ? new Reply(404, "text/plain", ("no route " + call.path()).getBytes(StandardCharsets.UTF_8))
                    : toReply(h.handle(call));
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply toReply(Object answer) {
        if (answer instanceof Reply) return (Reply) answer;
        if (answer instanceof byte[]) return new Reply(200, "application/octet-stream", (byte[]) answer);
        String type = answer instanceof JSONObject ? "application/json;charset=utf-8" : "text/plain;charset=utf-8";
        return new Reply(200, type, String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The servers' plain answer: its code and message. */
    static JSONObject answer(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** The answer to a request without a valid token. */
    static Reply unauthorized() {
        return new Reply(401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new Backend(port);
        System.out.println("backend stand-in on 127.0.0.1:" + port
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port + ")");
    }
}
