/*
 * Answers the app's account, face, scan-login, ad, message, application, document, home-page and
 * file requests entirely from the in-memory Store, so every reply is built from that store's
 * collections instead of a real backend's data and services.
 */
package com.ixdalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import static com.ixdalio.stubserver.Store.*;
import static com.ixdalio.stubserver.StubServer.*;

/** Accounts, codes, app config, faces, scan login, ads, messages, applications, documents, home page, files. */
final class UserApi {
    private UserApi() {}

    static void register(StubServer srv) {
        Store st = srv.store;
        // ---- codes and app config ----
        srv.route("/app/verification_code", r -> {
            String login = r.need("login_name");
            String code = st.code(4);
            st.pictureCodes.put(login, code);
            return ok("v_code", obj("code", Base64.getEncoder().encodeToString(png(code, 100, 40))));
        });
        srv.route("/app/sms_code", r -> {
            String login = r.need("login_name"), type = r.get("type");
            String pic = st.pictureCodes.get(login);
            if (pic == null) throw new Fail(1, "请先获取图形验证码");
            if (!pic.equalsIgnoreCase(r.get("identity_code"))) throw new Fail(2, "图形验证码错误");
            st.pictureCodes.remove(login);
            boolean exists = st.userByLogin(login) != null || st.find("users", "mobile", login) != null;
            if (type.equals("register") && exists) throw new Fail(3, "该手机号已注册");
            if (type.equals("resetPassword") && !exists) throw new Fail(4, "该手机号未注册");
            String code = st.code(6);
            st.smsCodes.put(login, new String[]{code, type});
            return ok("code", code);
        });
        srv.route("/app/sync_config", r -> {
            JsonObject u = st.userByLogin(r.opt("login_name"));
            String id = st.nextId("tk") + Long.toHexString(st.random.nextLong() & 0xffffffL);
            st.tokens.put(id, u == null ? "" : s(u, "login_name"));
            JsonObject token = obj("id", id, "savetime", System.currentTimeMillis(),
                    "expires", st.db.get("tokenLifetime").getAsLong());
            if (r.opt("bd_channel_id") != null) st.pushChannels.put(r.get("bd_channel_id"), r.get("bd_user_id"));
            JsonObject reply = ok("token", token);
            JsonObject version = st.db.getAsJsonObject("version").deepCopy();
            version.addProperty("download_url", st.abs(s(version, "download_url")));
            reply.add("version", version);
            return reply;
        });
        srv.route("/favor", r -> favor(st, r, true));
        srv.route("/unfavor", r -> favor(st, r, false));
        srv.route("/add_share", r -> {
            JsonObject u = st.user(r);
            st.arr("shares").add(obj("login_name", u == null ? "" : s(u, "login_name"), "business_id", r.need("business_id"),
                    "type", r.get("type"), "platform", r.get("platform"), "time", now()));
            return ok();
        });
        // ---- accounts ----
        srv.route("/webPlatformList", r -> ok("data", st.arr("platforms")));
        srv.route("/user/sign_up", r -> {
            String login = r.need("login_name"), pass = r.need("password");
            if (st.userByLogin(login) != null) throw new Fail(3, "该手机号已注册");
            if (!st.checkSms(login, r.get("sms_code"))) throw new Fail(5, "短信验证码错误");
            JsonObject u = obj("id", st.nextId("u"), "login_name", login, "password", pass.toUpperCase(),
                    "nick_name", r.opt("nick_name") == null ? login : r.get("nick_name"), "sex", "M", "mobile", login,
                    "real_name", "", "idcard", "", "email", "", "signature", "", "tags", "", "craft", "",
                    "active_platform", "", "platforms", new JsonArray(), "is_internal", false, "isGatherFace", 0,
                    "titleId", "", "categories", new JsonArray(), "coin", 0, "days", 0, "avatar_url", "");
            String platform = r.opt("webPlatformId");
            if (platform != null) { u.addProperty("active_platform", platform); strings(u, "platforms").add(platform); }
            st.arr("users").add(u);
            return userModel(st, u);
        });
        srv.route("/user/sign_in", r -> {
            JsonObject u = st.userByLogin(r.need("login_name"));
            String pass = r.get("password");
            if (pass.isEmpty()) {
                // switching to a linked account: the caller must be signed in on an account with the same mobile
                JsonObject cur = st.find("users", r.opt("user_id") != null ? r.opt("user_id") : r.opt("userId"));
                if (u == null || !s(u, "id").equals(r.get("id")) || cur == null || s(cur, "mobile").isEmpty()
                        || !s(cur, "mobile").equals(s(u, "mobile")))
                    throw new Fail(6, "无法切换到该账号");
            } else if (u == null || !s(u, "password").equalsIgnoreCase(pass)) {
                throw new Fail(7, "用户名或密码错误");
            }
            return userModel(st, u);
        });
        srv.route("/user/my_info", r -> userModel(st, st.needUser(r)));
        srv.route("/user/update_user", r -> {
            JsonObject u = st.needUser(r);
            for (String k : new String[]{"nick_name", "signature", "sex", "tags", "craft"})
                if (r.opt(k) != null) u.addProperty(k, r.get(k));
            byte[] avatar = r.files.get("avatar");
            if (avatar != null) {
                String name = s(u, "id") + "-" + st.nextId("a") + ".png";
                st.uploads.put(name, avatar);
                u.addProperty("avatar_url", "/files/upload/" + name);
            }
            return userModel(st, u);
        });
        srv.route("/user/change_password", r -> {
            JsonObject u = st.needUser(r);
            if (!s(u, "password").equalsIgnoreCase(r.get("old_pass"))) throw new Fail(8, "原密码错误");
            u.addProperty("password", r.need("new_pass").toUpperCase());
            return userModel(st, u);
        });
        srv.route("/user/switch_platform", r -> {
            JsonObject u = st.needUser(r);
            String p = r.need("platform_id");
            if (st.find("platforms", p) == null) throw new Fail(9, "平台不存在");
            if (!contains(strings(u, "platforms"), p)) strings(u, "platforms").add(p);
            u.addProperty("active_platform", p);
            return userModel(st, u);
        });
        srv.route("/user/clock_in", r -> {
            JsonObject u = st.needUser(r);
            if (today().equals(s(u, "clock_in_date"))) throw new Fail(10, "今天已经签到过了");
            u.addProperty("clock_in_date", today());
            u.addProperty("days", i(u, "days") + 1);
            u.addProperty("coin", i(u, "coin") + 1);
            u.addProperty("today_coin", 1);
            return ok();
        });
        srv.route("/user/bind_mobile", r -> mobile(st, r));
        srv.route("/user/update_mobile", r -> mobile(st, r));
        srv.route("/user/courseCategories", r -> {
            // the categories saved for this device, else the signed-in user's
            JsonObject pref = st.find("devicePrefs", "deviceId", r.get("deviceId"));
            JsonObject u = st.user(r);
            java.util.List<String> ids = new java.util.ArrayList<>();
            if (pref != null && !s(pref, "categories").isEmpty()) ids.addAll(java.util.Arrays.asList(s(pref, "categories").split(",")));
            else if (u != null) for (JsonElement e : strings(u, "categories")) ids.add(e.getAsString());
            JsonArray out = new JsonArray();
            for (JsonElement e : categories(st)) {
                if (ids.contains(s(e.getAsJsonObject(), "id"))) out.add(e);
                for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("list")) if (ids.contains(s(ch.getAsJsonObject(), "id"))) out.add(ch);
            }
            return ok("list", out);
        });
        srv.route("/user/titleList", r -> ok("list", st.arr("titles")));
        srv.route("/user/saveCourseCategories", r -> {
            String device = r.get("deviceId");
            JsonObject pref = st.find("devicePrefs", "deviceId", device);
            if (pref == null) { pref = obj("deviceId", device, "titleId", "", "categories", ""); st.arr("devicePrefs").add(pref); }
            JsonObject u = st.user(r);
            if (r.opt("titleId") != null) {
                if (st.find("titles", r.get("titleId")) == null) throw new Fail(11, "工种不存在");
                pref.addProperty("titleId", r.get("titleId"));
                if (u != null) { u.addProperty("titleId", r.get("titleId")); }
            }
            if (r.opt("categories") != null) {
                pref.addProperty("categories", r.get("categories"));
                if (u != null) {
                    JsonArray a = new JsonArray();
                    for (String c : r.get("categories").split(",")) if (!c.isEmpty()) a.add(c);
                    u.add("categories", a);
                }
            }
            return ok();
        });
        srv.route("/user/verifySmsCode", r -> {
            String mobile = r.need("mobile");
            String[] c = st.smsCodes.get(mobile);
            if (c == null || !c[0].equals(r.get("smsCode")) || !c[1].equals(r.get("type"))) throw new Fail(5, "短信验证码错误");
            c[1] = "verified:" + c[1];   // the reset step below needs this check to have passed
            return ok();
        });
        srv.route("/user/resetPassword", r -> {
            String mobile = r.need("mobile");
            String[] c = st.smsCodes.get(mobile);
            if (c == null || !c[1].equals("verified:resetPassword")) throw new Fail(12, "请先验证手机号");
            JsonObject u = st.userByLogin(mobile);
            if (u == null) u = st.find("users", "mobile", mobile);
            if (u == null) throw new Fail(4, "该手机号未注册");
            u.addProperty("password", r.need("newPassword").toUpperCase());
            st.smsCodes.remove(mobile);
            return ok();
        });
        srv.route("/user/craftList", r -> {
            JsonArray all = st.arr("crafts");
            int page = Math.max(1, r.num("currentPage", 1)), size = Math.max(1, r.num("pageSize", 20));
            return ok("data", obj("rows", page(all, page, size), "total", all.size()));
        });
        // ---- faces ----
        srv.route("/user/face/add", r -> {
            JsonObject u = st.needUser(r);
            if (r.opt("faceImage") == null) throw new Fail(20, "未检测到人脸");
            st.faces.add(s(u, "login_name"));
            u.addProperty("isGatherFace", 1);
            return ok();
        });
        srv.route("/user/face/verify", r -> {
            JsonObject u = st.needUser(r);
            if (r.opt("faceImage") == null) throw new Fail(20, "未检测到人脸");
            // Face checks here only test that a faceImage parameter is present and that the login
            // name is in st.faces; the picture's content is never read or compared, unlike a real
            // face service, which compares the image with the stored face.
            if (!st.faces.contains(s(u, "login_name"))) throw new Fail(21, "人脸比对失败，请先采集人脸");
            return ok();
        });
        srv.route("/user/face/verifyUser", r -> {
            JsonObject u = st.needUser(r);
            if (r.opt("faceImage") == null) throw new Fail(20, "未检测到人脸");
            String idcard = r.need("idcard"), name = r.need("realName");
            if (!idcard.matches("\\d{17}[\\dXx]")) throw new Fail(22, "身份证号格式错误");
            if (!s(u, "idcard").isEmpty() && !s(u, "idcard").equalsIgnoreCase(idcard)) throw new Fail(23, "身份证号与账号不符");
            if (!s(u, "real_name").isEmpty() && !s(u, "real_name").equals(name)) throw new Fail(23, "姓名与账号不符");
            u.addProperty("idcard", idcard.toUpperCase());
            u.addProperty("real_name", name);
            u.addProperty("isGatherFace", 1);
            st.faces.add(s(u, "login_name"));
            return ok();
        });
        srv.route("/takePhoto", r -> {
            JsonObject u = st.needUser(r);
            if (r.opt("faceImage") == null) throw new Fail(20, "未检测到人脸");
            if (!st.faces.contains(s(u, "login_name"))) throw new Fail(21, "人脸比对失败");
            st.arr("photos").add(obj("login_name", s(u, "login_name"), "courseId", r.get("courseId"), "sectionId", r.get("sectionId"),
                    "time", r.num("time", 0), "packageId", r.get("packageId"), "examId", r.get("examId"), "at", now()));
            return ok();
        });
        // ---- scan login ----
        srv.route("/scan/login", r -> {
            String t = r.opt("uuid") != null ? r.get("uuid") : r.get("t");
            String state = st.scanTokens.get(t);
            if (state == null) throw new Fail(30, "二维码已失效");
            if (r.get("step").equals("scan")) {
                st.scanTokens.put(t, "scanned");
            } else if (r.get("step").equals("login")) {
                if (!state.equals("scanned")) throw new Fail(31, "请先扫描二维码");
                if (st.userByLogin(r.get("login_name")) == null) throw new Fail(32, "请先登录");
                st.scanTokens.put(t, "login:" + r.get("login_name"));
            } else throw new Fail(33, "未知的步骤");
            return ok();
        });
        srv.route("/user/updateScanTokenInfo", r -> {
            String state = st.scanTokens.get(r.get("t"));
            if (state == null) throw new Fail(30, "二维码已失效");
            if (state.startsWith("verified")) throw new Fail(34, "二维码已使用");
            st.scanTokens.put(r.get("t"), "verifying");
            return ok();
        });
        srv.route("/user/updateTokenInfo", r -> {
            String t = r.get("t");
            if (!"verifying".equals(st.scanTokens.get(t))) throw new Fail(30, "二维码已失效");
            JsonObject u = st.needUser(r);
            if (r.opt("faceImage") == null || !st.faces.contains(s(u, "login_name"))) throw new Fail(21, "人脸比对失败");
            st.scanTokens.put(t, "verified:" + s(u, "login_name"));
            return ok();
        });
        // ---- ads ----
        srv.route("/ad/ads", r -> ok("data", ads(st, a -> true)));
        srv.route("/ad/course_category_ads", r -> ok("data", ads(st, a -> b(a, "categoryAd"))));
        srv.route("/ad/questionBankAds", r -> {
            String loc = r.get("location");
            return ok("data", ads(st, a -> s(a, "qbLocation").equals(loc)));
        });
        srv.route("/ad/count", r -> {
            JsonObject ad = st.need("ads", r.need("adsId"), "广告");
            ad.addProperty("clicks", i(ad, "clicks") + 1);
            return ok();
        });
        // ---- messages ----
        srv.route("/message/category", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray out = new JsonArray();
            for (JsonElement e : st.arr("messageCategories")) {
                JsonObject c = e.getAsJsonObject(), last = null;
                int unread = 0;
                for (JsonObject m : messages(st, who, s(c, "name"))) {
                    if (!isRead(st, who, s(m, "id"))) unread++;
                    if (last == null || s(m, "create_time").compareTo(s(last, "create_time")) > 0) last = m;
                }
                out.add(obj("title", s(c, "title"), "image_url", st.abs(s(c, "image_url")), "content", last == null ? "" : s(last, "content"),
                        "create_time", last == null ? "" : s(last, "create_time"), "new_count", unread, "name", s(c, "name")));
            }
            return ok("list", out);
        });
        srv.route("/message/list", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray out = new JsonArray();
            java.util.List<JsonObject> list = messages(st, who, r.get("category"));
            list.sort((a, b) -> s(b, "create_time").compareTo(s(a, "create_time")));
            for (JsonObject m : list) out.add(message(st, who, m));
            return ok("list", out);
        });
        srv.route("/message/read", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject m = st.need("messages", r.need("id"), "消息");
            if (!visible(m, who)) throw new Fail(404, "消息不存在");
            if (!isRead(st, who, s(m, "id"))) st.arr("reads").add(obj("login_name", who, "id", s(m, "id")));
            return ok();
        });
        srv.route("/message/info", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject m = st.need("messages", r.need("id"), "消息");
            if (!visible(m, who)) throw new Fail(404, "消息不存在");
            return ok("info", message(st, who, m));
        });
        // ---- study applications ----
        srv.route("/userStudyApplyment/list", r -> {
            String who = s(st.needUser(r), "login_name"), status = r.get("status");
            JsonArray rows = new JsonArray();
            for (JsonElement e : st.arr("applications")) {
                JsonObject a = e.getAsJsonObject();
                if (!s(a, "login_name").equals(who) || (!status.isEmpty() && !s(a, "status").equals(status))) continue;
                JsonObject c = st.find("courses", s(a, "goodsId"));
                rows.add(obj("goodsId", s(a, "goodsId"), "goodsPic", c == null ? "" : st.abs(s(c, "imageUrl")),
                        "goodsName", c == null ? "" : s(c, "name"), "status", s(a, "status"), "verifyTime", s(a, "verifyTime"),
                        "verifyMessage", s(a, "verifyMessage"), "verifyUser", s(a, "verifyUser")));
            }
            return ok("data", obj("rows", page(rows, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 20)))));
        });
        srv.route("/userStudyApplyment/apply", r -> {
            String who = s(st.needUser(r), "login_name"), goods = r.need("goodsId");
            JsonObject c = st.need("courses", goods, "课程");
            if (!b(c, "needApply")) throw new Fail(40, "该课程无需申请");
            JsonObject a = application(st, who, goods);
            if (a != null && (s(a, "status").equals("085002") || s(a, "status").equals("085004")))
                throw new Fail(41, s(a, "status").equals("085002") ? "申请正在审核中" : "申请已通过");
            if (a == null) { a = obj("login_name", who, "goodsId", goods); st.arr("applications").add(a); }
            a.addProperty("status", "085002");
            a.addProperty("verifyTime", "");
            a.addProperty("verifyMessage", "");
            a.addProperty("verifyUser", "");
            a.addProperty("applyTime", now());
            return ok();
        });
        srv.route("/userStudyApplyment/cancel", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject a = application(st, who, r.need("goodsId"));
            if (a == null || !s(a, "status").equals("085002")) throw new Fail(42, "没有待审核的申请");
            a.addProperty("status", "085001");
            return ok();
        });
        // ---- documents ----
        srv.route("/document/documents", r -> documents(st, r));
        srv.route("/document/columns", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.arr("docColumns")) {
                JsonObject c = e.getAsJsonObject();
                if (r.opt("type") == null || s(c, "type").equals(r.get("type"))) out.add(column(st, c, null, 1, 100));
            }
            return ok("list", out);
        });
        srv.route("/document/categories", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.arr("docCategories")) {
                JsonObject c = e.getAsJsonObject();
                if (r.opt("category_id") == null || s(c, "id").equals(r.get("category_id"))) out.add(docCategory(st, c));
            }
            return ok("list", page(out, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 100))));
        });
        srv.route("/document/read", r -> {
            JsonObject d = st.need("documents", r.need("id"), "文档");
            JsonObject u = st.user(r);
            String who = u == null ? "" : s(u, "login_name");
            if (r.get("action").equals("download")) {
                if (u == null) throw new Fail(401, "请先登录");
                boolean owned = has(st, "docPurchases", who, s(d, "id"));
                if (!owned && i(d, "coin") > 0) {
                    if (i(u, "coin") < i(d, "coin")) throw new Fail(1, "学币不足");
                    u.addProperty("coin", i(u, "coin") - i(d, "coin"));
                }
                if (!owned) st.arr("docPurchases").add(obj("login_name", who, "id", s(d, "id")));
                d.addProperty("downs", i(d, "downs") + 1);
            } else {
                d.addProperty("reads", i(d, "reads") + 1);
            }
            return ok("document", obj("id", s(d, "id"), "coin", s(d, "coin"), "name", s(d, "name"), "votes", s(d, "votes"),
                    "has_voted", has(st, "votes", who, s(d, "id")), "url", st.baseUrl + "/files/" + s(d, "file")));
        });
        // ---- home page (Tangram) ----
        srv.route("/home/tangram_data", r -> {
            JsonArray cards = new JsonArray();
            for (JsonElement e : st.db.getAsJsonObject("home").getAsJsonArray("cards")) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement it : card.getAsJsonArray("items")) {
                    JsonObject m = it.getAsJsonObject().has("module") ? st.find("modules", s(it.getAsJsonObject(), "module")) : null;
                    if (m != null) for (JsonElement id : m.getAsJsonArray("courses")) {
                        JsonObject cell = cell(st, obj("course", id.getAsString()));
                        if (cell != null) items.add(cell);
                    }
                    JsonObject cell = m == null ? cell(st, it.getAsJsonObject()) : null;
                    if (cell != null) items.add(cell);
                }
                card.add("items", items);
                if (card.has("header")) card.add("header", cell(st, card.getAsJsonObject("header")));
                cards.add(card);
            }
            JsonObject reply = ok("templates", new JsonArray());
            reply.add("cards", cards);
            return reply;
        });
        srv.route("/home/cells", r -> {   // a card's "load" address: a page of its module's course cells, a bare JSON array
            JsonArray cells = new JsonArray();
            for (JsonElement id : st.need("modules", r.need("module"), "模块").getAsJsonArray("courses")) {
                JsonObject cell = cell(st, obj("course", id.getAsString()));
                if (cell != null) cells.add(cell);
            }
            JsonArray page = page(cells, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10)));
            return new Raw("application/json; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8), 200);
        });
        // ---- files and images ----
        srv.route("/files/*", r -> {
            String name = r.path.substring("/files/".length());
            if (name.startsWith("upload/")) {
                byte[] b = st.uploads.get(name.substring(7));
                if (b == null) throw new Fail(404, "文件不存在");
                return new Raw("application/octet-stream", b, 200);
            }
            Path p = st.dir.resolve("files").resolve(name).normalize();
            if (!p.startsWith(st.dir.resolve("files")) || !Files.isRegularFile(p))   // a file, not an API: plain HTTP 404
                return new Raw("text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8), 404);
            return ranged(r, Files.readAllBytes(p), name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream");
        });
        // the media service: a section's video (an MP4 header box plus padding sized by its duration), resumable
        srv.route("/video/*", r -> {
            JsonObject sec = null;
            for (JsonElement c : st.arr("courses"))
                for (JsonObject x : CourseApi.sections(c.getAsJsonObject())) if (s(x, "video").endsWith(r.path)) sec = x;
            for (JsonElement c : st.arr("courses"))   // a course preview plays for one minute
                if (s(c.getAsJsonObject(), "preview").endsWith(r.path)) sec = obj("duration", 60);
            if (sec == null) return new Raw("text/plain; charset=utf-8", "视频不存在".getBytes(StandardCharsets.UTF_8), 404);   // a media file, not an API: plain HTTP 404
            byte[] all = new byte[32 + 16 * Math.max(1, i(sec, "duration"))];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, all, 0, head.length);
            int free = all.length - 24;
            byte[] box = {(byte) (free >>> 24), (byte) (free >>> 16), (byte) (free >>> 8), (byte) free, 'f', 'r', 'e', 'e'};
            System.arraycopy(box, 0, all, 24, 8);
            return ranged(r, all, "video/mp4");
        });
        // Draws a plain PNG instead of serving a stored picture; its background tint comes from
        // the path's hash, so one path always gets the same colour and different paths usually
        // differ.
        srv.route("/img/*", r -> new Raw("image/png", png(null, 160, 120, Math.abs(r.path.hashCode())), 200));
        // the h5 site: the agreements by type, the shared document page, and the other pages by path
        srv.route("/h5/*", r -> h5(st, r));
        srv.route("/", r -> h5(st, r));
    }

    private static Raw h5(Store st, Req r) {
        JsonObject h5 = st.db.getAsJsonObject("h5"), page;
        if (r.path.equals("/h5/app/protocol/index.html")) page = h5.getAsJsonObject("protocols").getAsJsonObject(r.get("type"));
        else if (r.path.equals("/h5/app/document/index.html")) {
            JsonObject d = st.find("documents", r.get("id"));
            page = d == null ? null : obj("title", s(d, "name"), "text", "来自融学教辅的分享");
        } else page = h5.getAsJsonObject("pages").getAsJsonObject(r.path);
        if (page == null) return new Raw("text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8), 404);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + s(page, "title") + "</title></head><body><h1>"
                + s(page, "title") + "</h1><p>" + s(page, "text") + "</p></body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), 200);
    }

    /** The course category tree with image addresses on this server. */
    static JsonArray categories(Store st) {
        JsonArray out = st.arr("courseCategories").deepCopy();
        for (JsonElement e : out) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("imageUrl", st.abs(s(c, "imageUrl")));
            for (JsonElement ch : c.getAsJsonArray("list")) ch.getAsJsonObject().addProperty("imageUrl", st.abs(s(ch.getAsJsonObject(), "imageUrl")));
        }
        return out;
    }

    /** A whole file, or its tail for a resumed download ("Range: bytes=N-"). */
    private static Raw ranged(Req r, byte[] all, String type) {
        String range = r.headers.getOrDefault("range", "");
        int from = range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from >= all.length && from > 0) return new Raw("text/plain", new byte[0], 416);
        return new Raw(type, java.util.Arrays.copyOfRange(all, from, all.length), from > 0 ? 206 : 200);
    }

    // ---- user model ----

    static JsonObject userModel(Store st, JsonObject u) {
        String who = s(u, "login_name");
        JsonArray platforms = new JsonArray();
        for (JsonElement p : strings(u, "platforms")) {
            JsonObject platform = st.find("platforms", p.getAsString());
            if (platform != null) platforms.add(obj("if_open", p.getAsString().equals(s(u, "active_platform")) ? 1 : 0,
                    "platform_id", s(platform, "id"), "platform_name", s(platform, "area")));
        }
        JsonArray accounts = new JsonArray();
        for (JsonElement e : st.arr("users")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(u, "mobile").isEmpty() && s(o, "mobile").equals(s(u, "mobile")))   // the signed-in account too
                accounts.add(obj("id", s(o, "id"), "login_name", s(o, "login_name"), "nick_name", s(o, "nick_name"), "avatar_url", st.abs(s(o, "avatar_url"))));
        }
        StringBuilder craft = new StringBuilder();
        for (String c : s(u, "craft").split(",")) {
            JsonObject craftItem = st.find("crafts", c);
            if (craftItem != null) craft.append(craft.length() > 0 ? "," : "").append(s(craftItem, "name"));
        }
        JsonObject info = obj("idcard", s(u, "idcard"), "need_update", s(u, "nick_name").isEmpty(),
                "is_mobile_valid", s(u, "mobile").matches("1\\d{10}"), "is_internal", b(u, "is_internal"),
                "login_name", who, "nick_name", s(u, "nick_name"), "sex", s(u, "sex"), "mobile", s(u, "mobile"),
                "real_name", s(u, "real_name"), "avatar_url", st.abs(s(u, "avatar_url")), "email", s(u, "email"),
                "signature", s(u, "signature"), "tags", s(u, "tags"), "active_platform", s(u, "active_platform"),
                "id", s(u, "id"), "platform_ids", platforms, "craftStr", craft.length() > 0 ? craft.toString() : s(u, "craft"),
                "isGatherFace", i(u, "isGatherFace"), "isUpdateTitle", !s(u, "titleId").isEmpty(), "account_list", accounts);
        int unread = 0;
        for (JsonObject m : messages(st, who, null)) if (!isRead(st, who, s(m, "id"))) unread++;
        int plans = 0;
        for (JsonElement p : st.arr("plans"))
            for (JsonElement m : p.getAsJsonObject().getAsJsonArray("members"))
                if (s(m.getAsJsonObject(), "login_name").equals(who)) plans++;
        int favors = 0, exams = 0, classes = 0;
        for (JsonElement f : st.arr("favors")) if (s(f.getAsJsonObject(), "login_name").equals(who)) favors++;
        for (JsonElement f : st.arr("records"))
            if (s(f.getAsJsonObject(), "login_name").equals(who) && b(f.getAsJsonObject(), "submitted")) exams++;
        for (JsonElement f : st.arr("progress")) if (s(f.getAsJsonObject(), "login_name").equals(who) && b(f.getAsJsonObject(), "done")) classes++;
        JsonObject reply = ok("user_info", info);
        reply.add("count", obj("courses", CourseApi.myCourses(st, who).size(), "classNum", classes, "plans", plans,
                "favors", favors, "messages", unread, "examNum", exams));
        boolean clocked = today().equals(s(u, "clock_in_date"));
        int invited = 0;
        for (JsonElement e : st.arr("users")) if (s(e.getAsJsonObject(), "invited_by").equals(s(u, "id"))) invited++;
        reply.add("virtual_system", obj("coin", i(u, "coin"), "days", i(u, "days"), "invite", s(u, "id"), "invitations", invited,
                "is_clock_in", clocked, "today_coin", clocked ? i(u, "today_coin") : 0, "invite_coin", 10,
                "rule", st.baseUrl + "/h5/app/rule/index.html"));
        return reply;
    }

    private static JsonObject mobile(Store st, Req r) {
        JsonObject u = st.needUser(r);
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(13, "手机号格式错误");
        if (!st.checkSms(mobile, r.get("sms_code")) && !st.checkSms(s(u, "login_name"), r.get("sms_code")))
            throw new Fail(5, "短信验证码错误");
        u.addProperty("mobile", mobile);
        return userModel(st, u);
    }

    private static JsonObject favor(Store st, Req r, boolean add) {
        String who = s(st.needUser(r), "login_name"), id = r.need("business_id"), type = r.get("type");
        JsonArray favors = st.arr("favors");
        for (int n = favors.size() - 1; n >= 0; n--) {
            JsonObject f = favors.get(n).getAsJsonObject();
            if (s(f, "login_name").equals(who) && s(f, "business_id").equals(id) && s(f, "type").equals(type)) {
                if (add) throw new Fail(15, "已经收藏过了");
                favors.remove(n);
                return ok();
            }
        }
        if (!add) throw new Fail(16, "尚未收藏");
        favors.add(obj("login_name", who, "business_id", id, "type", type, "time", now()));
        return ok();
    }

    static boolean isFavor(Store st, String who, String type, String id) {
        for (JsonElement e : st.arr("favors")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "login_name").equals(who) && s(f, "business_id").equals(id) && s(f, "type").equals(type)) return true;
        }
        return false;
    }

    static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int n = (page - 1) * size; n < Math.min(all.size(), page * size); n++) out.add(all.get(n));
        return out;
    }

    private static JsonArray ads(Store st, java.util.function.Predicate<JsonObject> which) {
        JsonArray out = new JsonArray();
        for (JsonElement e : st.arr("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (b(a, "enabled") && which.test(a))
                out.add(obj("id", s(a, "id"), "title", s(a, "title"), "type", s(a, "type"), "businessData", s(a, "businessData"),
                        "location", i(a, "location"), "imageUrl", st.abs(s(a, "imageUrl"))));
        }
        return out;
    }

    private static boolean visible(JsonObject m, String who) { return s(m, "to").equals("*") || s(m, "to").equals(who); }

    private static java.util.List<JsonObject> messages(Store st, String who, String category) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : st.arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (visible(m, who) && (category == null || s(m, "category").equals(category))) out.add(m);
        }
        return out;
    }

    private static boolean isRead(Store st, String who, String id) { return has(st, "reads", who, id); }

    static boolean has(Store st, String coll, String who, String id) {
        for (JsonElement e : st.arr(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "login_name").equals(who) && s(o, "id").equals(id)) return true;
        }
        return false;
    }

    private static JsonObject message(Store st, String who, JsonObject m) {
        return obj("business_id", s(m, "business_id"), "content", s(m, "content"), "create_time", s(m, "create_time"),
                "is_read", isRead(st, who, s(m, "id")), "id", s(m, "id"), "source", s(m, "source"), "title", s(m, "title"));
    }

    private static JsonObject application(Store st, String who, String goods) {
        for (JsonElement e : st.arr("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "login_name").equals(who) && s(a, "goodsId").equals(goods)) return a;
        }
        return null;
    }

    /** The user's application status for a course ("085005" = never applied). */
    static String applyStatus(Store st, String who, String goods) {
        JsonObject a = application(st, who, goods);
        return a == null ? "085005" : s(a, "status");
    }

    // ---- documents ----

    private static JsonObject documents(Store st, Req r) {
        String cat = r.opt("category_id"), col = r.opt("column_id"), type = r.opt("type");
        int page = Math.max(1, r.num("page_offset", 1)), size = Math.max(1, r.num("page_size", 10));
        JsonArray columns = new JsonArray();
        for (JsonElement e : st.arr("docColumns")) {
            JsonObject c = e.getAsJsonObject();
            if ((col == null || s(c, "id").equals(col)) && (type == null || s(c, "type").equals(type)))
                columns.add(column(st, c, cat, page, size));
        }
        JsonObject category = null;
        for (JsonElement e : st.arr("docCategories")) {
            JsonObject c = e.getAsJsonObject();
            boolean hit = cat == null || s(c, "id").equals(cat);
            for (JsonElement ch : c.getAsJsonArray("list")) hit |= s(ch.getAsJsonObject(), "id").equals(cat);
            if (hit && category == null) category = docCategory(st, c);
        }
        JsonObject reply = ok("columns", columns);
        reply.add("category", category);
        return reply;
    }

    private static JsonObject column(Store st, JsonObject c, String cat, int page, int size) {
        JsonArray docs = new JsonArray();
        for (JsonElement e : st.arr("documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!contains(d.getAsJsonArray("columns"), s(c, "id"))) continue;
            if (cat != null && !s(d, "category_id").equals(cat) && !isChild(st, cat, s(d, "category_id"))) continue;
            long fileSize = 0;
            try { fileSize = Files.size(st.dir.resolve("files").resolve(s(d, "file"))); } catch (IOException ignored) { }
            docs.add(obj("coin", s(d, "coin"), "downs", s(d, "downs"), "id", s(d, "id"), "name", s(d, "name"), "reads", s(d, "reads"),
                    "url", st.baseUrl + "/files/" + s(d, "file"), "size", fileSize < 1024 ? fileSize + "B" : (fileSize / 1024) + "KB"));
        }
        return obj("id", s(c, "id"), "name", s(c, "name"), "type", s(c, "type"), "documents", page(docs, page, size));
    }

    private static boolean isChild(Store st, String parent, String child) {
        JsonObject p = st.find("docCategories", parent);
        if (p == null) return false;
        for (JsonElement ch : p.getAsJsonArray("list")) if (s(ch.getAsJsonObject(), "id").equals(child)) return true;
        return false;
    }

    private static JsonObject docCategory(Store st, JsonObject c) {
        JsonArray list = new JsonArray();
        for (JsonElement ch : c.getAsJsonArray("list")) {
            JsonObject o = ch.getAsJsonObject();
            list.add(obj("id", s(o, "id"), "image_url", st.abs(s(o, "image_url")), "name", s(o, "name")));
        }
        return obj("id", s(c, "id"), "image_url", st.abs(s(c, "image_url")), "name", s(c, "name"), "list", list);
    }

    // ---- Tangram cells: references in the layout are filled from the store ----

    private static JsonObject cell(Store st, JsonObject spec) {
        if (spec.has("course")) {
            JsonObject c = st.find("courses", s(spec, "course"));
            if (c == null) return null;
            int students = 0;
            for (JsonElement e : st.arr("progress")) if (s(e.getAsJsonObject(), "courseId").equals(s(c, "id"))) students++;
            return obj("type", "CourseView", "title", s(c, "name"), "imgUrl", st.abs(s(c, "imageUrl")),
                    "price", "0.00".equals(s(c, "currentPrice")) ? "免费" : "¥" + s(c, "currentPrice"),
                    "count", (i(c, "plays") + students) + "人学习", "action", "course_info", "business", obj("data", s(c, "id"), "adsId", ""));
        }
        if (spec.has("category")) {
            JsonObject c = null;
            for (JsonElement e : st.arr("courseCategories")) {
                if (s(e.getAsJsonObject(), "id").equals(s(spec, "category"))) c = e.getAsJsonObject();
                for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("list"))
                    if (s(ch.getAsJsonObject(), "id").equals(s(spec, "category"))) c = ch.getAsJsonObject();
            }
            if (c == null) return null;
            return obj("type", "IconView", "title", s(c, "name"), "imgUrl", st.abs(s(c, "imageUrl")), "action", "course_categories",
                    "business", obj("data", s(c, "id"), "adsId", ""));
        }
        if (spec.has("ad")) {
            JsonObject a = st.find("ads", s(spec, "ad"));
            if (a == null || !b(a, "enabled")) return null;
            String type = s(a, "type");
            String action = type.equals("course") || type.equals("course_package") ? "course_info"
                    : type.equals("category") ? "course_categories" : type.equals("topic") ? "topic_info" : type;
            return obj("type", "SingleImageView", "title", s(a, "title"), "imgUrl", st.abs(s(a, "imageUrl")), "action", action,
                    "business", obj("data", s(a, "businessData"), "adsId", s(a, "id")));
        }
        if (spec.has("message")) {
            JsonObject m = st.find("messages", s(spec, "message"));
            if (m == null) return null;
            return obj("type", "TextView", "title", s(m, "title"), "action", "text", "business", obj("data", s(m, "id"), "adsId", ""));
        }
        JsonObject c = spec.deepCopy();
        if (c.has("imgUrl")) c.addProperty("imgUrl", st.abs(s(c, "imgUrl")));
        return c;
    }

    // ---- images ----

    static byte[] png(String text, int w, int h) throws IOException { return png(text, w, h, 0x3366cc); }

    static byte[] png(String text, int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0E0E0 ^ (seed & 0x3F3F3F)));
        g.fillRect(0, 0, w, h);
        if (text != null) {
            try {
                g.setColor(new Color(seed));
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h * 2 / 3));
                g.drawString(text, 8, h * 3 / 4);
            } catch (Throwable ignored) {
                // no fonts on this machine: the picture stays plain; tests read the code from the store
            }
        }
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
