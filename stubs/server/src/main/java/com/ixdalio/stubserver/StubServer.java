package com.ixdalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend: one HTTP server that dispatches on the request path (the app's
 * Network rewrites every host to this server and keeps path and query). Every reply is computed
 * from the in-memory {@link Store} seeded from data.json. Start in-process with {@link #start(int)},
 * or standalone with {@code java com.ixdalio.stubserver.StubServer [port] [data.json]}.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A handler returns a JsonObject (sent as JSON), a String (sent as JSON text) or a Raw body. */
    interface Handler { Object handle(Req r) throws Exception; }

    /** A non-JSON body, e.g. a file to download. */
    static final class Raw {
        final String type; final byte[] bytes; final int code;
        Raw(String type, byte[] bytes, int code) { this.type = type; this.bytes = bytes; this.code = code; }
    }

    /** A failure that becomes the envelope {status, message}. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    /** One request: merged query, form and multipart text parameters, files and headers. */
    static final class Req {
        final String method, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        Req(String method, String path) { this.method = method; this.path = path; }
        String get(String k) { String v = params.get(k); return v == null ? "" : v; }
        String opt(String k) { String v = params.get(k); return v == null || v.isEmpty() ? null : v; }
        String need(String k) {
            String v = opt(k);
            if (v == null) throw new Fail(400, "缺少参数 " + k);
            return v;
        }
        int num(String k, int def) {
            try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        UserApi.register(this);
        CourseApi.register(this);
        QuestionBankApi.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    void route(String path, Handler h) { routes.put(path, h); }

    /** Starts on the given port (0 = a free port) with the seed file stubs/server/data.json. */
    public static StubServer start(int port) {
        return start(port, defaultData());
    }

    public static StubServer start(int port, Path dataFile) {
        try {
            return new StubServer(Store.load(dataFile), port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    static Path defaultData() {
        Path p = Paths.get("stubs/server/data.json");
        return Files.exists(p) ? p : Paths.get("data.json");
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return store.baseUrl; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** True when no request is being answered and none was answered in the last [millis] ms. */
    public boolean quiet(long millis) {
        return answering.get() == 0 && System.nanoTime() - lastAnswered > millis * 1_000_000L;
    }

    /** The store, for tests that act as the service's back office (audit, payment, settings). */
    public Store store() { return store; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port, args.length > 1 ? Paths.get(args[1]) : defaultData());
        System.out.println("stub server listening on " + s.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswered = System.nanoTime();
            answering.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = parse(ex);
            Handler h = routes.get(r.path);
            int slash = r.path.indexOf('/', 1);
            if (h == null && slash > 0) h = routes.get(r.path.substring(0, slash) + "/*");
            if (h == null) {
                code = 404;
                out = env(404, "没有找到对应的接口");
            } else {
                synchronized (store) { out = h.handle(r); }
            }
        } catch (Fail f) {
            out = env(f.status, f.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
            out = env(400, "参数格式错误");
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = env(500, "服务器内部错误: " + e);
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            body = raw.bytes; type = raw.type; code = raw.code;
        } else {
            body = (out instanceof JsonElement ? GSON.toJson((JsonElement) out) : String.valueOf(out))
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static JsonObject env(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    /** Success envelope. */
    static JsonObject ok() { return env(0, "成功"); }

    /** Success envelope carrying one payload under the given key. */
    static JsonObject ok(String key, Object value) {
        JsonObject o = ok();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = r.headers.getOrDefault("content-type", "");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (ct.startsWith("multipart/")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        return bo.toByteArray();
    }

    static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
