package com.ixdalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.ixdalio.stubserver.Store.*;
import static com.ixdalio.stubserver.StubServer.*;

/** Courses, study progress, comments, votes, uploads, training plans and orders (always unpaid until a test pays). */
final class CourseApi {
    private CourseApi() {}

    static void register(StubServer srv) {
        Store st = srv.store;
        srv.route("/my_courses", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray list = new JsonArray();
            for (JsonObject c : myCourses(st, who)) list.add(entity(st, who, c));
            return ok("list", UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10))));
        });
        srv.route("/my_favor_course", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.arr("favors")) {
                JsonObject f = e.getAsJsonObject(), c = st.find("courses", s(f, "business_id"));
                if (s(f, "login_name").equals(who) && s(f, "type").equals("course") && c != null) list.add(entity(st, who, c));
            }
            return ok("list", UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10))));
        });
        srv.route("/my_topic_comments", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray list = new JsonArray();
            for (JsonObject c : comments(st, null, null)) if (s(c, "login_name").equals(who)) list.add(comment(st, c));
            return ok("list", UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10))));
        });
        // ---- course ----
        srv.route("/course/list", r -> {
            JsonObject u = st.user(r);
            String who = u == null ? "" : s(u, "login_name"), cat = r.get("category_id"), word = r.get("keyword").trim();
            JsonArray list = new JsonArray();
            for (JsonElement e : st.arr("courses")) {
                JsonObject c = e.getAsJsonObject();
                boolean inCat = cat.isEmpty() || s(c, "categoryId").equals(cat);
                for (JsonElement pc : st.arr("courseCategories"))
                    if (s(pc.getAsJsonObject(), "id").equals(cat))
                        for (JsonElement ch : pc.getAsJsonObject().getAsJsonArray("list")) inCat |= s(ch.getAsJsonObject(), "id").equals(s(c, "categoryId"));
                if (inCat && (word.isEmpty() || s(c, "name").contains(word) || s(c, "desc").contains(word) || s(c, "teacher").contains(word)))
                    list.add(entity(st, who, c));
            }
            return ok("list", UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10))));
        });
        srv.route("/course/module", r -> {
            JsonObject m = st.need("modules", r.need("module_id"), "模块");
            JsonArray list = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("courses")) {
                JsonObject c = st.find("courses", id.getAsString());
                if (c != null) list.add(obj("id", s(c, "id"), "name", s(c, "name"), "image_url", st.abs(s(c, "imageUrl")),
                        "plays", i(c, "plays"), "current_price", d(c, "currentPrice")));
            }
            return ok("module", obj("name", s(m, "name"), "list", list));
        });
        srv.route("/course/category", r -> ok("list", UserApi.categories(st)));
        srv.route("/course/info", r -> {
            JsonObject u = st.user(r);
            String who = u == null ? "" : s(u, "login_name");
            return ok("course", courseModel(st, who, st.need("courses", r.need("course_id"), "课程"), r.get("package_id")));
        });
        srv.route("/course/sectionInfo", r -> {
            JsonObject c = st.need("courses", r.need("course_id"), "课程");
            JsonObject[] sec = section(c, r.need("section_id"));
            JsonObject u = st.user(r);
            if (!b(sec[1], "isFreePlay")) denyStudy(st, u, c);
            return ok("data", obj("video", s(sec[1], "video"), "takeTimeList", sec[1].get("takeTimeList"),
                    "questionTimeList", sec[1].get("questionTimeList")));
        });
        srv.route("/course/saveProgress", r -> {
            // the app resends a failed save at once, so what may not be recorded is answered without recording
            JsonObject u = st.user(r);
            JsonObject c = st.need("courses", r.need("course_id"), "课程");
            JsonObject sec = null;
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                JsonObject chapter = ch.getAsJsonObject();
                int total = 0;
                for (JsonElement x : chapter.getAsJsonArray("sections")) {
                    total += i(x.getAsJsonObject(), "duration");
                    if (s(x.getAsJsonObject(), "id").equals(r.get("section_id"))) sec = x.getAsJsonObject();
                }
                if (s(chapter, "id").equals(r.get("section_id"))) sec = obj("id", s(chapter, "id"), "duration", total, "isFreePlay", false);
            }
            if (sec == null) throw new Fail(404, "小节不存在");
            if (u == null || (!canStudy(st, s(u, "login_name"), c) && !b(sec, "isFreePlay"))) return env(0, "未记录学习进度");
            JsonObject p = progress(st, s(u, "login_name"), s(sec, "id"), true);
            int pos = Math.max(0, Math.min(r.num("progress", 0), i(sec, "duration")));
            p.addProperty("courseId", s(c, "id"));
            p.addProperty("packageId", r.get("package_id"));
            p.addProperty("studyTime", pos);
            if (pos >= i(sec, "duration") - 5) p.addProperty("done", true);
            p.addProperty("time", r.opt("start_time") != null ? r.get("start_time") : now());
            touchStudyDay(st, u);
            return ok();
        });
        srv.route("/course/submitPlayStatus", r -> {
            JsonObject u = st.needUser(r);
            // the first heartbeat of a section starts its record (the app saves progress only on pause or switch)
            JsonObject p = progress(st, s(u, "login_name"), r.need("section_id"), true);
            p.addProperty("position", r.num("position", 0));
            p.addProperty("time", now());
            return ok();
        });
        srv.route("/course/takeStart", r -> {
            JsonObject u = st.needUser(r);
            JsonObject c = st.need("courses", r.need("course_id"), "课程");
            section(c, r.need("section_id"));
            int left = daysLeft(st, s(u, "login_name"), c);
            if (left == 0) throw new Fail(2, "课程已过期，请重新播放");
            denyStudy(st, u, c);
            st.arr("takes").add(obj("login_name", s(u, "login_name"), "courseId", s(c, "id"), "sectionId", r.get("section_id"),
                    "studyId", r.get("study_id"), "time", now()));
            return ok();
        });
        // ---- comments, votes, uploads ----
        srv.route("/comment/list", r -> {
            List<JsonObject> all = comments(st, r.need("business_id"), r.get("type"));
            JsonArray list = new JsonArray();
            for (JsonObject c : all) list.add(comment(st, c));
            JsonObject reply = ok("count", all.size());
            reply.add("list", UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10))));
            return reply;
        });
        srv.route("/comment/add", r -> {
            JsonObject u = st.needUser(r);
            String content = r.get("content").trim();
            if (content.isEmpty()) throw new Fail(70, "评论内容不能为空");
            if (content.length() > 500) throw new Fail(71, "评论内容不能超过500字");
            st.arr("comments").add(obj("id", st.nextId("cm"), "business_id", r.need("business_id"), "type", r.get("type"),
                    "login_name", s(u, "login_name"), "content", content, "create_time", now()));
            return ok();
        });
        srv.route("/comment/remove", r -> {
            JsonObject u = st.needUser(r);
            JsonArray all = st.arr("comments");
            for (int n = 0; n < all.size(); n++) {
                JsonObject c = all.get(n).getAsJsonObject();
                if (s(c, "id").equals(r.get("id"))) {
                    if (!s(c, "login_name").equals(s(u, "login_name"))) throw new Fail(72, "只能删除自己的评论");
                    all.remove(n);
                    return ok();
                }
            }
            throw new Fail(404, "评论不存在");
        });
        srv.route("/common/addVote", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject d = st.need("documents", r.need("business_id"), "文档");
            if (UserApi.has(st, "votes", who, s(d, "id"))) throw new Fail(73, "已经点过赞了");
            st.arr("votes").add(obj("login_name", who, "id", s(d, "id"), "type", r.get("type")));
            d.addProperty("votes", i(d, "votes") + 1);
            return ok();
        });
        srv.route("/common/uploadFile", r -> {
            JsonObject u = st.needUser(r);
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Fail(74, "文件为空");
            String name = s(u, "id") + "-" + r.get("type") + "-" + st.nextId("f");
            st.uploads.put(name, file);
            return ok("url", st.baseUrl + "/files/upload/" + name);
        });
        // ---- training plans ----
        srv.route("/training/plan_list", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.arr("plans")) {
                JsonObject p = e.getAsJsonObject(), m = member(p, who);
                if (m == null) continue;
                int status = planStatus(st, p, m);
                double done = planHours(st, p, m, who);
                boolean passed = false;
                for (JsonElement x : p.getAsJsonArray("exams")) passed |= examScore(st, who, s(x.getAsJsonObject(), "id")) >= d(x.getAsJsonObject(), "pass_scores");
                list.add(obj("id", s(p, "id"), "name", s(p, "name"), "image_url", st.abs(s(p, "image_url")), "end_at", s(p, "end_at"),
                        "status", status, "assess_value", d(p, "assess_value"),
                        "plan_finish_progress", status == 1 ? Math.min(100, Math.round(done * 100 / d(p, "assess_value"))) + "%" : null,
                        "assess_status", done >= d(p, "assess_value") && passed ? "1" : "0"));
            }
            return ok("list", list);
        });
        srv.route("/training/plan_info", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject p = st.need("plans", r.need("plan_id"), "培训计划");
            JsonObject m = member(p, who);
            if (m == null) throw new Fail(80, "您未参加该培训计划");
            return ok("plan", planInfo(st, p, m, who, null));
        });
        srv.route("/training/unselected_courses", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject p = st.need("plans", r.need("plan_id"), "培训计划");
            JsonObject m = member(p, who);
            if (m == null) throw new Fail(80, "您未参加该培训计划");
            List<JsonObject> rest = new ArrayList<>();
            JsonArray selected = selected(st, p, m, who);
            for (JsonElement id : p.getAsJsonArray("optional")) {
                JsonObject c = st.find("courses", id.getAsString());
                if (c != null && !contains(selected, s(c, "id"))) rest.add(c);
            }
            if ("descend".equals(r.get("fee_sort")) || "ascend".equals(r.get("fee_sort")))
                rest.sort(Comparator.comparingDouble(c -> ("descend".equals(r.get("fee_sort")) ? -1 : 1) * d(c, "currentPrice")));
            if ("descend".equals(r.get("hour_sort")) || "ascend".equals(r.get("hour_sort")))
                rest.sort(Comparator.comparingDouble(c -> ("descend".equals(r.get("hour_sort")) ? -1 : 1) * d(c, "testHours")));
            JsonArray list = new JsonArray();
            for (JsonObject c : rest) if (!"true".equals(r.get("required"))) list.add(planCourse(st, c, false, who));
            return ok("plan", planInfo(st, p, m, who,
                    UserApi.page(list, Math.max(1, r.num("page_offset", 1)), Math.max(1, r.num("page_size", 10)))));
        });
        srv.route("/training/course_info", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonObject p = st.need("plans", r.need("plan_id"), "培训计划");
            JsonObject m = member(p, who);
            JsonObject c = st.need("courses", r.need("course_id"), "课程");
            if (m == null || !contains(selected(st, p, m, who), s(c, "id"))) throw new Fail(81, "该课程不在您的培训计划中");
            JsonArray chapters = new JsonArray();
            int seqNo = 1, total = 0;
            for (JsonObject sec : sections(c)) {
                JsonObject pr = progress(st, who, s(sec, "id"), false);
                total += i(sec, "duration");
                JsonArray ppt = new JsonArray();
                if (sec.has("ppt"))
                    for (JsonElement x : sec.getAsJsonArray("ppt")) ppt.add(obj("time", s(x.getAsJsonObject(), "time"), "pic", st.abs(s(x.getAsJsonObject(), "pic"))));
                chapters.add(obj("id", s(sec, "id"), "sequence", String.valueOf(seqNo++), "title", s(sec, "name"),
                        "duration", s(sec, "duration"), "video", s(sec, "video"), "ppt", ppt,
                        "study_progress", obj("id", s(sec, "id"), "status", pr == null ? "not attempted" : b(pr, "done") ? "completed" : "incomplete",
                                "location", pr == null ? 0 : d(pr, "studyTime"))));
            }
            return ok("course", obj("id", s(c, "id"), "name", s(c, "name"), "duration", String.valueOf(total),
                    "image_url", st.abs(s(c, "imageUrl")), "preview_url", s(c, "preview").isEmpty() ? null : s(c, "preview"),
                    "desc", s(c, "desc"), "entity_id", s(c, "resourceId"), "teacher", obj("name", s(c, "teacher")), "chapters", chapters));
        });
        srv.route("/training/save_progress", r -> {
            JsonObject u = st.needUser(r);
            String who = s(u, "login_name");
            JsonObject p = st.need("plans", r.need("plan_id"), "培训计划");
            JsonObject m = member(p, who);
            JsonObject c = st.need("courses", r.need("course_id"), "课程");
            if (m == null || planStatus(st, p, m) != 1 || !contains(selected(st, p, m, who), s(c, "id")))
                throw new Fail(81, "该课程不在您的培训计划中");
            JsonObject[] sec = section(c, r.need("chapter_id"));
            double loc;
            try { loc = Double.parseDouble(r.get("study_location")); } catch (NumberFormatException e) { throw new Fail(82, "进度格式错误"); }
            JsonObject pr = progress(st, who, s(sec[1], "id"), true);
            pr.addProperty("courseId", s(c, "id"));
            pr.addProperty("planId", s(p, "id"));
            pr.addProperty("studyTime", Math.max(d(pr, "studyTime"), Math.min(loc, i(sec[1], "duration"))));
            if (loc >= i(sec[1], "duration") - 5) pr.addProperty("done", true);
            pr.addProperty("time", now());
            touchStudyDay(st, u);
            return ok();
        });
        // ---- orders: created unpaid; only the payment service (a test, via Store.markOrderPaid) pays them ----
        srv.route("/order/create", r -> {
            String who = s(st.needUser(r), "login_name"), business = r.need("business");
            String name, amount, plan = r.get("plan_id"), course = r.get("course_id");
            if (business.equals("course")) {
                JsonObject c = st.need("courses", course, "课程");
                name = s(c, "name"); amount = s(c, "currentPrice");
            } else if (business.equals("plan")) {
                JsonObject p = st.need("plans", plan, "培训计划");
                if (member(p, who) == null) throw new Fail(80, "您未参加该培训计划");
                name = s(p, "name"); amount = s(p, "price");
            } else if (business.equals("plan_course")) {
                JsonObject p = st.need("plans", plan, "培训计划"), c = st.need("courses", course, "课程");
                if (member(p, who) == null || !contains(p.getAsJsonArray("optional"), course)) throw new Fail(83, "该课程不可选");
                name = s(p, "name") + " - " + s(c, "name"); amount = s(c, "currentPrice");
            } else throw new Fail(84, "未知的业务类型");
            if (r.get("pay_type").equals("card") && r.opt("card_no") == null) throw new Fail(85, "请输入激活卡号");
            JsonObject o = obj("order_id", st.nextId("o"), "id", "", "login_name", who, "business", business, "plan_id", plan,
                    "course_id", course, "pay_type", r.get("pay_type"), "card_no", r.get("card_no"), "name", name,
                    "amount", amount, "status", "unpaid", "create_time", now());
            o.addProperty("id", s(o, "order_id"));
            st.arr("orders").add(o);
            return ok("order", order(o));
        });
        srv.route("/order/status", r -> {
            JsonObject o = st.find("orders", r.need("order_id"));
            if (o == null || !s(o, "login_name").equals(s(st.needUser(r), "login_name"))) throw new Fail(404, "订单不存在");
            return ok("order", order(o));
        });
        srv.route("/order/list", r -> {
            String who = s(st.needUser(r), "login_name");
            JsonArray list = new JsonArray();
            for (JsonElement e : st.arr("orders")) if (s(e.getAsJsonObject(), "login_name").equals(who)) list.add(order(e.getAsJsonObject()));
            return ok("list", list);
        });
    }

    private static JsonObject order(JsonObject o) {
        return obj("order_id", s(o, "order_id"), "business", s(o, "business"), "name", s(o, "name"), "amount", s(o, "amount"),
                "status", s(o, "status"), "create_time", s(o, "create_time"));
    }

    static boolean paid(Store st, String who, String business, String planId, String courseId) {
        for (JsonElement e : st.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "login_name").equals(who) && s(o, "status").equals("paid") && s(o, "business").equals(business)
                    && (planId == null || s(o, "plan_id").equals(planId)) && (courseId == null || s(o, "course_id").equals(courseId)))
                return true;
        }
        return false;
    }

    // ---- courses ----

    static List<JsonObject> sections(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement ch : c.getAsJsonArray("chapters"))
            for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("sections")) out.add(sec.getAsJsonObject());
        return out;
    }

    /** {chapter, section} of a course, or a 404. */
    private static JsonObject[] section(JsonObject c, String id) {
        for (JsonElement ch : c.getAsJsonArray("chapters"))
            for (JsonElement sec : ch.getAsJsonObject().getAsJsonArray("sections"))
                if (s(sec.getAsJsonObject(), "id").equals(id)) return new JsonObject[]{ch.getAsJsonObject(), sec.getAsJsonObject()};
        throw new Fail(404, "小节不存在");
    }

    static JsonObject progress(Store st, String who, String sectionId, boolean create) {
        for (JsonElement e : st.arr("progress")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "login_name").equals(who) && s(p, "sectionId").equals(sectionId)) return p;
        }
        if (!create) return null;
        JsonObject p = obj("login_name", who, "sectionId", sectionId, "studyTime", 0, "done", false, "time", now());
        st.arr("progress").add(p);
        return p;
    }

    private static void touchStudyDay(Store st, JsonObject u) {
        if (!today().equals(s(u, "study_date"))) {
            u.addProperty("study_date", today());
            u.addProperty("days", i(u, "days") + 1);
        }
    }

    /** Bought: free, or a paid order for it or for a package holding it. */
    static boolean isBuy(Store st, String who, JsonObject c) {
        if (d(c, "currentPrice") <= 0 || paid(st, who, "course", null, s(c, "id"))) return true;
        for (JsonElement e : st.arr("courses")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("courses") && contains(p.getAsJsonArray("courses"), s(c, "id")) && paid(st, who, "course", null, s(p, "id"))) return true;
        }
        for (JsonElement e : st.arr("plans")) {   // a course selected in an active plan is paid for by the plan
            JsonObject p = e.getAsJsonObject(), m = member(p, who);
            if (m != null && planStatus(st, p, m) == 1 && contains(selected(st, p, m, who), s(c, "id"))) return true;
        }
        return false;
    }

    static String applyStatus(Store st, String who, JsonObject c) {
        return b(c, "needApply") ? UserApi.applyStatus(st, who, s(c, "id")) : "085004";
    }

    static boolean canStudy(Store st, String who, JsonObject c) {
        return !who.isEmpty() && isBuy(st, who, c) && applyStatus(st, who, c).equals("085004") && daysLeft(st, who, c) != 0;
    }

    /** Fails with the reason the user may not study the course: not signed in, not approved, not bought, expired. */
    private static void denyStudy(Store st, JsonObject u, JsonObject c) {
        if (u == null) throw new Fail(401, "请先登录");
        String who = s(u, "login_name");
        if (!applyStatus(st, who, c).equals("085004")) throw new Fail(60, "审核通过后可观看完整视频");
        if (!isBuy(st, who, c)) throw new Fail(62, "请先购买课程");
        if (daysLeft(st, who, c) == 0) throw new Fail(2, "课程已过期，请重新播放");
    }

    /** Days of access left: -1 = no limit running (not bought by order), 0 = expired. */
    static int daysLeft(Store st, String who, JsonObject c) {
        long paidAt = 0;
        for (JsonElement e : st.arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "login_name").equals(who) && s(o, "status").equals("paid") && s(o, "course_id").equals(s(c, "id")))
                paidAt = Math.max(paidAt, parseTime(s(o, "pay_time")));
        }
        if (paidAt == 0 || i(c, "expiryDate") <= 0) return -1;
        long left = i(c, "expiryDate") - (System.currentTimeMillis() - paidAt) / 86_400_000L;
        return (int) Math.max(0, left);
    }

    static double percent(Store st, String who, JsonObject c) {
        List<JsonObject> secs = new ArrayList<>();
        if (c.has("courses")) for (JsonElement id : c.getAsJsonArray("courses")) { JsonObject x = st.find("courses", id.getAsString()); if (x != null) secs.addAll(sections(x)); }
        else secs = sections(c);
        if (secs.isEmpty()) return 0;
        int done = 0;
        for (JsonObject sec : secs) { JsonObject p = progress(st, who, s(sec, "id"), false); if (p != null && b(p, "done")) done++; }
        return (double) done / secs.size();
    }

    static JsonObject courseModel(Store st, String who, JsonObject c, String packageId) {
        JsonArray chapters = new JsonArray();
        int count = 0;
        for (JsonElement ch : c.getAsJsonArray("chapters")) {
            JsonArray secs = new JsonArray();
            for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("sections")) {
                JsonObject sec = e.getAsJsonObject(), p = progress(st, who, s(sec, "id"), false);
                boolean open = b(sec, "isFreePlay") || canStudy(st, who, c);
                secs.add(obj("id", s(sec, "id"), "name", s(sec, "name"), "video", open ? s(sec, "video") : "",
                        "isFreePlay", b(sec, "isFreePlay"), "studyStatus", p == null ? "未学习" : b(p, "done") ? "已学完" : "学习中",
                        "studyTime", p == null ? 0 : d(p, "studyTime"), "duration", i(sec, "duration")));
                count++;
            }
            chapters.add(obj("id", s(ch.getAsJsonObject(), "id"), "name", s(ch.getAsJsonObject(), "name"), "sections", secs));
        }
        JsonArray subs = new JsonArray();
        if (c.has("courses"))
            for (JsonElement id : c.getAsJsonArray("courses")) {
                JsonObject x = st.find("courses", id.getAsString());
                if (x != null) subs.add(courseModel(st, who, x, s(c, "id")));
            }
        boolean buy = !who.isEmpty() && isBuy(st, who, c);
        JsonObject study = null;
        for (JsonElement e : st.arr("takes")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "login_name").equals(who) && s(t, "courseId").equals(s(c, "id"))) study = t;
        }
        JsonObject apply = null;
        for (JsonElement e : st.arr("applications")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "login_name").equals(who) && s(a, "goodsId").equals(s(c, "id"))) apply = a;
        }
        int left = daysLeft(st, who, c);
        return obj("id", s(c, "id"), "name", s(c, "name"), "imageUrl", st.abs(s(c, "imageUrl")), "type", s(c, "type"),
                "preview", s(c, "preview").isEmpty() ? null : s(c, "preview"), "studyId", study == null ? null : s(c, "id") + "-" + who,
                "resourceId", s(c, "resourceId"), "studyApplymentStatus", applyStatus(st, who, c),
                "studyApplymentVerifyTime", apply == null ? "" : s(apply, "verifyTime"),
                "studyApplymentVerifyMessage", apply == null ? "" : s(apply, "verifyMessage"),
                "isFavor", UserApi.isFavor(st, who, "course", s(c, "id")), "isBuy", buy, "isShowBuy", !buy && d(c, "currentPrice") > 0,
                "res_count", count, "testHours", s(c, "testHours"), "teacher", s(c, "teacher"), "relatedCount", i(c, "relatedCount"),
                "desc", s(c, "desc"), "plays", i(c, "plays"), "expiryDate", i(c, "expiryDate") > 0 ? i(c, "expiryDate") : -1,
                "userExpiryDate", left < 0 ? "" : String.valueOf(left), "currentPrice", s(c, "currentPrice"),
                "progressPercent", who.isEmpty() ? 0 : percent(st, who, c), "chapters", chapters, "courses", subs);
    }

    /** Courses the user studies: bought by order, applied and passed, or with study progress. */
    static List<JsonObject> myCourses(Store st, String who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("courses")) {
            JsonObject c = e.getAsJsonObject();
            boolean mine = paid(st, who, "course", null, s(c, "id")) || (b(c, "needApply") && UserApi.applyStatus(st, who, s(c, "id")).equals("085004"));
            for (JsonObject sec : c.has("courses") ? new ArrayList<JsonObject>() : sections(c)) mine |= progress(st, who, s(sec, "id"), false) != null;
            if (mine) out.add(c);
        }
        return out;
    }

    private static JsonObject entity(Store st, String who, JsonObject c) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "image_url", st.abs(s(c, "imageUrl")), "study_progress", percent(st, who, c));
    }

    private static List<JsonObject> comments(Store st, String business, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("comments")) {
            JsonObject c = e.getAsJsonObject();
            if ((business == null || s(c, "business_id").equals(business)) && (type == null || type.isEmpty() || s(c, "type").equals(type))) out.add(c);
        }
        out.sort((a, b) -> s(b, "create_time").compareTo(s(a, "create_time")));
        return out;
    }

    private static JsonObject comment(Store st, JsonObject c) {
        JsonObject u = st.userByLogin(s(c, "login_name"));
        return obj("id", s(c, "id"), "author", obj("avatar_url", u == null ? "" : st.abs(s(u, "avatar_url")),
                "name", u == null ? s(c, "login_name") : s(u, "nick_name"), "login_name", s(c, "login_name")),
                "content", s(c, "content"), "create_time", s(c, "create_time"));
    }

    // ---- plans ----

    private static JsonObject member(JsonObject p, String who) {
        for (JsonElement m : p.getAsJsonArray("members")) if (s(m.getAsJsonObject(), "login_name").equals(who)) return m.getAsJsonObject();
        return null;
    }

    /** 0 = to activate, 1 = learning (activated in the seed or by a paid plan order). */
    private static int planStatus(Store st, JsonObject p, JsonObject m) {
        return i(m, "status") == 1 || paid(st, s(m, "login_name"), "plan", s(p, "id"), null) ? 1 : 0;
    }

    private static JsonArray selected(Store st, JsonObject p, JsonObject m, String who) {
        JsonArray out = p.getAsJsonArray("required").deepCopy();
        for (JsonElement id : strings(m, "selected")) if (!contains(out, id.getAsString())) out.add(id);
        for (JsonElement id : p.getAsJsonArray("optional"))
            if (!contains(out, id.getAsString()) && paid(st, who, "plan_course", s(p, "id"), id.getAsString())) out.add(id);
        return out;
    }

    private static double planHours(Store st, JsonObject p, JsonObject m, String who) {
        double hours = 0;
        for (JsonElement id : selected(st, p, m, who)) {
            JsonObject c = st.find("courses", id.getAsString());
            if (c != null) hours += d(c, "testHours") * percent(st, who, c);
        }
        return hours;
    }

    private static JsonObject planCourse(Store st, JsonObject c, boolean required, String who) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "user_name", s(c, "teacher"), "image_url_s", st.abs(s(c, "imageUrl")),
                "class_hours", d(c, "testHours"), "is_required", required, "study_progress", percent(st, who, c) * 100,
                "class_fee", d(c, "currentPrice"));
    }

    /** Best submitted score of the user in an exam, or -1. */
    static double examScore(Store st, String who, String examId) {
        double best = -1;
        for (JsonElement e : st.arr("records")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "login_name").equals(who) && s(r, "examId").equals(examId) && b(r, "submitted")) best = Math.max(best, d(r, "score"));
        }
        return best;
    }

    private static JsonObject planInfo(Store st, JsonObject p, JsonObject m, String who, JsonArray unselected) {
        JsonArray courses = new JsonArray();
        for (JsonElement id : selected(st, p, m, who)) {
            JsonObject c = st.find("courses", id.getAsString());
            if (c != null) courses.add(planCourse(st, c, contains(p.getAsJsonArray("required"), s(c, "id")), who));
        }
        JsonArray exams = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("exams")) {
            JsonObject x = e.getAsJsonObject();
            double score = examScore(st, who, s(x, "id"));
            int tries = 0;
            for (JsonElement rr : st.arr("records"))
                if (s(rr.getAsJsonObject(), "login_name").equals(who) && s(rr.getAsJsonObject(), "examId").equals(s(x, "id")) && b(rr.getAsJsonObject(), "submitted")) tries++;
            boolean pass = score >= d(x, "pass_scores");
            // the exam's paper bounds the attempts (maxTimes 0: unlimited, sent as -1); none left closes the exam
            int max = i(st.find("papers", s(x, "id")), "maxTimes"), remains = max == 0 ? -1 : Math.max(0, max - tries);
            exams.add(obj("id", s(x, "id"), "name", s(x, "name"), "user_name", who, "plan_id", s(p, "id"),
                    "result", score < 0 ? null : pass ? "通过" : "未通过", "duration", i(x, "duration"), "pass_scores", d(x, "pass_scores"),
                    "open_till", s(x, "open_till"), "score", score < 0 ? "暂无" : String.valueOf(score), "reason", remains == 0 ? "考试次数已用完" : null,
                    "status", remains == 0 ? 2 : score < 0 ? 0 : 1, "retest_remains", remains, "pass_status", pass ? 1 : 0));
        }
        return obj("id", s(p, "id"), "assessValue", d(p, "assess_value"), "tips", s(p, "tips"), "select_tips", s(p, "select_tips"),
                "pay_method", s(p, "pay_method"), "show_price", b(p, "show_price"), "courses", courses, "exams", exams,
                "list", unselected, "unselect_tips", s(p, "unselect_tips"), "status", planStatus(st, p, m));
    }
}
