package com.ixdalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The in-memory store: the seed file as one JSON tree that the handlers read and change, plus the
 * codes, tokens and faces issued while running. The public methods are the service's back office
 * for tests (switching ads, raising the latest build, auditing applications, marking an order
 * paid, reading issued codes); no endpoint the app reaches calls them.
 */
public final class Store {
    final JsonObject db;
    final Path dir;
    String baseUrl = "";
    final Random random = new Random();
    /** Picture codes by login name, SMS codes by login name / mobile ({code, type}). */
    final Map<String, String> pictureCodes = new HashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();
    /** Session tokens from sync_config: token id to login name ("" when signed out). */
    final Map<String, String> tokens = new HashMap<>();
    /** Scan-login tokens: token to state ("created", "scanned", "login:NAME", "verifying", "verified:NAME"). */
    final Map<String, String> scanTokens = new HashMap<>();
    /** Push registrations from sync config: Baidu channel id -> user id, so pushes can be addressed. */
    final Map<String, String> pushChannels = new HashMap<>();
    /** Login names that have a face on file (seeded from isGatherFace, then face/add and verifyUser). */
    final Set<String> faces = new HashSet<>();
    /** Uploaded files by name, served under /files/upload/. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1000;

    private Store(JsonObject db, Path dir) {
        this.db = db;
        this.dir = dir;
        // accounts seeded as face-gathered have their face on file
        for (JsonElement e : arr("users")) if (i(e.getAsJsonObject(), "isGatherFace") == 1) faces.add(s(e.getAsJsonObject(), "login_name"));
    }

    static Store load(Path file) throws IOException {
        JsonObject db = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        Path dir = file.toAbsolutePath().getParent();
        return new Store(db, dir);
    }

    // ---- generic access ----

    JsonArray arr(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray()) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    JsonObject find(String coll, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : arr(coll)) if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    JsonObject find(String coll, String id) { return find(coll, "id", id); }

    JsonObject need(String coll, String id, String what) {
        JsonObject o = find(coll, id);
        if (o == null) throw new StubServer.Fail(404, what + "不存在");
        return o;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        try { return (int) Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static boolean b(JsonObject o, String k) { return "true".equals(s(o, k)); }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            String k = (String) kv[n];
            if (v == null) o.add(k, com.google.gson.JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static JsonArray strings(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) { e = new JsonArray(); o.add(k, e); }
        return e.getAsJsonArray();
    }

    static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    static void remove(JsonArray a, String v) {
        for (int n = a.size() - 1; n >= 0; n--) if (a.get(n).getAsString().equals(v)) a.remove(n);
    }

    synchronized String nextId(String prefix) { return prefix + (++seq); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String today() { return now().substring(0, 10); }

    static long parseTime(String t) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime(); } catch (Exception e) { return 0; }
    }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int n = 0; n < digits; n++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** An image path stored relative ("/img/...") is served by this server; absolute ones stay. */
    String abs(String url) { return url.startsWith("/") ? baseUrl + url : url; }

    // ---- users ----

    JsonObject userByLogin(String login) { return find("users", "login_name", login); }

    /** The caller: login_name, else the default args user_id/userId, else a session token header. */
    JsonObject user(StubServer.Req r) {
        JsonObject u = userByLogin(r.opt("login_name"));
        if (u == null) u = find("users", r.opt("user_id"));
        if (u == null) u = find("users", r.opt("userId"));
        if (u == null) {
            String t = r.headers.get("token");
            if (t != null && tokens.containsKey(t)) u = userByLogin(tokens.get(t));
        }
        return u;
    }

    JsonObject needUser(StubServer.Req r) {
        JsonObject u = user(r);
        if (u == null) throw new StubServer.Fail(401, "请先登录");
        return u;
    }

    /** The key under which the caller's own records are kept ("" for a guest). */
    String who(StubServer.Req r) {
        JsonObject u = user(r);
        return u == null ? "" : s(u, "login_name");
    }

    boolean checkSms(String key, String code) {
        String[] c = smsCodes.get(key);
        if (c == null || !c[0].equals(code)) return false;
        smsCodes.remove(key);
        return true;
    }

    // ---- back office for tests ----

    /** Switches an ad on or off (e.g. the fullscreen ad "ad1" at location 3, off by default). */
    public synchronized void setAdEnabled(String adId, boolean enabled) {
        JsonObject ad = find("ads", adId);
        if (ad == null) throw new IllegalArgumentException("no ad " + adId);
        ad.addProperty("enabled", enabled);
    }

    /** Sets the latest published build (1007 is the app's own build, so no update by default). */
    public synchronized void setLatestBuild(int build, int minBuild) {
        JsonObject v = db.getAsJsonObject("version");
        v.addProperty("build", build);
        v.addProperty("min_build", minBuild);
        v.addProperty("version", "1.0." + (build - 1000));
    }

    /** The payment service's confirmation: only a test calls this; no endpoint marks an order paid. */
    public synchronized boolean markOrderPaid(String orderId) {
        JsonObject o = find("orders", orderId);
        if (o == null) return false;
        o.addProperty("status", "paid");
        o.addProperty("pay_time", now());
        return true;
    }

    /** Audits a study application: pass (085004) or reject (085003) with a message. */
    public synchronized boolean auditApplication(String loginName, String goodsId, boolean pass, String message) {
        for (JsonElement e : arr("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "login_name").equals(loginName) && s(a, "goodsId").equals(goodsId) && s(a, "status").equals("085002")) {
                a.addProperty("status", pass ? "085004" : "085003");
                a.addProperty("verifyTime", now());
                a.addProperty("verifyMessage", message == null ? "" : message);
                a.addProperty("verifyUser", "管理员");
                return true;
            }
        }
        return false;
    }

    /** The last picture code issued for a login name (what the image shows). */
    public synchronized String pictureCode(String loginName) { return pictureCodes.get(loginName); }

    /** The last SMS code issued for a login name or mobile. */
    public synchronized String smsCode(String loginNameOrMobile) {
        String[] c = smsCodes.get(loginNameOrMobile);
        return c == null ? null : c[0];
    }

    /** Creates a web scan-login token (the web page would show it as a QR code). */
    public synchronized String newScanToken() {
        String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        scanTokens.put(t, "created");
        return t;
    }

    /** The QR text of the web's scan-login page for a token (ScanManager opens ScanLoginActivity for it). */
    public static String scanLoginQr(String token) { return "https://web.example/scan/login?action=login&uuid=" + token; }

    /** The QR text of the web's face-verify page for a token (ScanManager opens ScanVerifyActivity for it). */
    public static String scanVerifyQr(String token) { return "https://web.example/qr/code?uuid=" + token; }

    /** The push user id registered for a Baidu channel id, or null. */
    public synchronized String pushUserId(String channelId) { return pushChannels.get(channelId); }

    /** The state of a scan-login token, or null. */
    public synchronized String scanTokenState(String token) { return scanTokens.get(token); }

    /** A copy of a stored record, e.g. find("users", "login_name", "13800000001"). */
    public synchronized String dump(String coll, String key, String value) {
        JsonObject o = find(coll, key, value);
        return o == null ? null : o.toString();
    }

    /** The whole store as text (records and faces), for a test to put back with {@link #restore}. */
    public synchronized String snapshot() {
        JsonObject all = db.deepCopy();
        JsonArray f = new JsonArray();
        for (String n : faces) f.add(n);
        all.add("__faces", f);
        return all.toString();
    }

    /** Puts back a {@link #snapshot}: records, faces, issued codes cleared. */
    public synchronized void restore(String snapshot) {
        JsonObject all = JsonParser.parseString(snapshot).getAsJsonObject();
        faces.clear();
        for (JsonElement e : all.remove("__faces").getAsJsonArray()) faces.add(e.getAsString());
        for (String k : new java.util.ArrayList<>(db.keySet())) db.remove(k);
        for (Map.Entry<String, JsonElement> e : all.entrySet()) db.add(e.getKey(), e.getValue());
        pictureCodes.clear();
        smsCodes.clear();
    }
}
