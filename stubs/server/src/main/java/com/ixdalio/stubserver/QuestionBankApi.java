package com.ixdalio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ixdalio.stubserver.Store.*;
import static com.ixdalio.stubserver.StubServer.*;

/**
 * The question bank (userExam/*): practice by chapter, favourites, wrong questions, timed exams
 * with scoring (objective by key, subjective by the user's own score), analysis, reports, ranks.
 * Wire values of the enums are the app's: QuestionType single/multiple/judgment/subjective (all),
 * AnswerStatue right/wrong/answered/unanswered/none, PaperStatus answered/unanswered/none,
 * PaperType past/mock (all), QuestionSource collect/wrong..., ExamAnalysisType all/wrong.
 */
final class QuestionBankApi {
    private QuestionBankApi() {}

    private static final String Q = "/userExam/";
    private static final long WEEK = 7L * 86_400_000L;

    static void register(StubServer srv) {
        Store st = srv.store;
        for (JsonElement e : st.arr("records"))   // seeded submitted records carry answers only: score them
            if (b(e.getAsJsonObject(), "submitted") && !e.getAsJsonObject().has("score")) score(st, e.getAsJsonObject());
        srv.route(Q + "categories", r -> data(st.arr("qbCategories")));
        srv.route(Q + "subjectList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : subjects(st, r.get("categoryId"))) out.add(obj("id", s(s, "id"), "name", s(s, "name")));
            return data(out);
        });
        srv.route(Q + "userSubject", r -> {
            JsonObject pick = st.find("userSubjects", "login_name", st.who(r));
            JsonObject sub = pick == null ? null : st.find("subjects", s(pick, "subjectId"));
            if (sub == null) return data(obj("id", "", "name", "", "categoryId", "", "brotherList", new JsonArray()));
            JsonArray brothers = new JsonArray();
            for (JsonObject b : subjects(st, s(sub, "categoryId"))) brothers.add(obj("id", s(b, "id"), "name", s(b, "name")));
            return data(obj("id", s(sub, "id"), "name", s(sub, "name"), "categoryId", s(sub, "categoryId"), "brotherList", brothers));
        });
        srv.route(Q + "saveUserSubject", r -> {
            JsonObject sub = st.need("subjects", r.need("subjectId"), "科目");
            String who = st.who(r);
            JsonObject pick = st.find("userSubjects", "login_name", who);
            if (pick == null) { pick = obj("login_name", who); st.arr("userSubjects").add(pick); }
            pick.addProperty("subjectId", s(sub, "id"));
            return env(0, "已切换到" + s(sub, "name"));
        });
        srv.route(Q + "subjectInfo", r -> {
            JsonObject sub = st.need("subjects", r.need("subjectId"), "科目");
            String who = st.who(r), type = r.get("type");
            Set<String> types = new java.util.LinkedHashSet<>();
            for (JsonObject q : questions(st, s(sub, "id"), null)) types.add(s(q, "type"));
            JsonArray typeList = new JsonArray();
            for (String t : Arrays.asList("single", "multiple", "judgment", "subjective")) if (types.contains(t)) typeList.add(t);
            JsonArray list = new JsonArray();
            for (JsonElement ch : sub.getAsJsonArray("chapters")) {
                JsonObject c = ch.getAsJsonObject();
                JsonArray secs = new JsonArray();
                int total = 0, done = 0;
                for (JsonElement se : c.getAsJsonArray("list")) {
                    JsonObject sec = se.getAsJsonObject();
                    int t = 0, a = 0;
                    for (JsonObject q : questions(st, s(sub, "id"), s(sec, "id"))) {
                        if (!typeOk(q, type)) continue;
                        t++;
                        if (answer(st, who, s(q, "id")) != null) a++;
                    }
                    total += t; done += a;
                    secs.add(section(s(sec, "id"), s(sec, "name"), a + "/" + t, false, a == 0 ? "none" : a < t ? "unanswered" : "answered", new JsonArray()));
                }
                list.add(section(s(c, "id"), s(c, "name"), done + "/" + total, b(c, "isEmphasis"),
                        done == 0 ? "none" : done < total ? "unanswered" : "answered", secs));
            }
            return data(obj("typeList", typeList, "list", list));
        });
        srv.route(Q + "onResume", r -> {
            JsonObject t = time(st, st.who(r));
            t.addProperty("resumeAt", System.currentTimeMillis());
            if (!contains(strings(t, "days"), today())) strings(t, "days").add(today());
            return ok();
        });
        srv.route(Q + "onPause", r -> {
            JsonObject t = time(st, st.who(r));
            long at = t.has("resumeAt") ? t.get("resumeAt").getAsLong() : 0;
            if (at > 0) t.addProperty("seconds", t.get("seconds").getAsLong() + (System.currentTimeMillis() - at) / 1000);
            t.addProperty("resumeAt", 0);
            return ok();
        });
        srv.route(Q + "paperInfo", r -> paperInfo(st, r));
        srv.route(Q + "answer", r -> {
            String who = st.who(r);
            List<JsonObject> answers = answersOf(r.get("answer"));
            JsonObject rec = r.opt("recordId") == null ? null : st.find("records", r.get("recordId"));
            if (rec != null) {
                if (!s(rec, "login_name").equals(who)) throw new Fail(404, "考试记录不存在");
                if (b(rec, "submitted")) throw new Fail(90, "试卷已提交");
                for (JsonObject a : answers) rec.getAsJsonObject("answers").addProperty(s(a, "questionId"), s(a, "answer"));
                return ok();
            }
            String source = r.get("source");
            for (JsonObject a : answers) {
                JsonObject q = st.find("questions", s(a, "questionId"));
                if (q == null) continue;
                boolean right = right(q, s(a, "answer"));
                saveAnswer(st, who, q, s(a, "answer"), right);
                if (!s(q, "type").equals("subjective")) {
                    if (!right) markWrong(st, who, q);
                    else if (source.startsWith("wrong")) removeWrong(st, who, s(q, "id"));
                }
            }
            if (r.opt("sectionId") != null) {
                String key = who + "|" + r.get("sectionId") + "|" + r.get("questionType");
                JsonObject m = st.find("sectionMarks", "key", key);
                if (m == null) { m = obj("key", key); st.arr("sectionMarks").add(m); }
                m.addProperty("index", r.num("unansweredIndex", 0));
            }
            return ok();
        });
        srv.route(Q + "submitPaper", r -> {
            String who = st.who(r);
            JsonObject rec = st.find("records", r.need("recordId"));
            if (rec == null || !s(rec, "login_name").equals(who)) throw new Fail(404, "考试记录不存在");
            // a paper submitted before its subjective answers were scored takes one more submit: the user's scores
            boolean scoring = b(rec, "scoring");
            if (b(rec, "submitted") && !scoring) throw new Fail(90, "试卷已提交");
            if (!scoring) for (JsonObject a : answersOf(r.get("answer"))) rec.getAsJsonObject("answers").addProperty(s(a, "questionId"), s(a, "answer"));
            for (JsonObject a : answersOf(r.get("subjectiveScore"))) rec.getAsJsonObject("subjective").addProperty(s(a, "questionId"), d(a, "score"));
            if (!scoring) rec.addProperty("end", now());
            rec.addProperty("submitted", true);
            score(st, rec);
            JsonObject paper = st.find("papers", s(rec, "examId"));
            boolean unscored = false;
            for (String qid : ids(paper)) {
                JsonObject q = st.find("questions", qid);
                if (q != null && s(q, "type").equals("subjective") && !s(rec.getAsJsonObject("answers"), qid).isEmpty()
                        && !rec.getAsJsonObject("subjective").has(qid)) unscored = true;
            }
            rec.addProperty("scoring", unscored);
            if (!scoring) for (String qid : ids(paper)) {
                JsonObject q = st.find("questions", qid);
                String ans = s(rec.getAsJsonObject("answers"), qid);
                if (q != null && !ans.isEmpty() && !s(q, "type").equals("subjective") && !right(q, ans)) markWrong(st, who, q);
            }
            return ok();
        });
        srv.route(Q + "checkExamination", r -> {
            JsonObject paper = st.need("papers", r.need("id"), "试卷");
            String who = st.who(r);
            int done = 0;
            for (JsonObject rec : records(st, who, null)) if (s(rec, "examId").equals(s(paper, "id")) && b(rec, "submitted")) done++;
            if (i(paper, "maxTimes") > 0 && done >= i(paper, "maxTimes")) throw new Fail(91, "考试次数已用完");
            if (!s(paper, "courseId").isEmpty() && !who.isEmpty()) {
                JsonObject c = st.find("courses", s(paper, "courseId"));
                if (c != null && !CourseApi.isBuy(st, who, c)) throw new Fail(92, "请先购买课程《" + s(c, "name") + "》");
            }
            return ok();
        });
        srv.route(Q + "list", r -> {
            String who = st.who(r);
            JsonArray rows = new JsonArray();
            for (JsonElement e : st.arr("papers")) {
                JsonObject p = e.getAsJsonObject();
                if (s(p, "subjectId").equals("plan")) continue;
                JsonObject c = st.find("courses", s(p, "courseId")), last = null;
                for (JsonObject rec : records(st, who, null)) if (s(rec, "examId").equals(s(p, "id"))) last = rec;
                rows.add(obj("courseId", s(p, "courseId"), "courseLogoUrl", c == null ? "" : st.abs(s(c, "imageUrl")),
                        "courseName", c == null ? "" : s(c, "name"), "examId", s(p, "id"), "examName", s(p, "name"),
                        "lastExamRecordId", last == null ? "" : s(last, "id"), "totalQuestionNumbers", String.valueOf(ids(p).size()),
                        "examDuration", s(p, "duration"), "userExamStatus", last == null ? "none" : b(last, "submitted") ? "answered" : "unanswered"));
            }
            return data(obj("rows", UserApi.page(rows, Math.max(1, r.num("curPage", 1)), Math.max(1, r.num("pageSize", 10))), "total", rows.size()));
        });
        srv.route(Q + "examHistory", r -> {
            String who = st.who(r), type = r.get("type");
            JsonArray rows = new JsonArray();
            List<JsonObject> recs = records(st, who, r.opt("subjectId"));
            recs.sort((a, b) -> s(b, "begin").compareTo(s(a, "begin")));
            for (JsonObject rec : recs) {
                JsonObject p = st.find("papers", s(rec, "examId"));
                if (p == null || (!type.isEmpty() && !type.equals("all") && !s(p, "type").equals(type))) continue;
                rows.add(obj("id", s(rec, "id"), "examinationId", s(p, "id"), "examinationName", s(p, "name"),
                        "totalQuestionNumbers", ids(p).size(), "examBeginTime", s(rec, "begin"),
                        "status", b(rec, "submitted") ? "answered" : "unanswered", "type", s(p, "type")));
            }
            return data(UserApi.page(rows, Math.max(1, r.num("curPage", 1)), Math.max(1, r.num("pageSize", 10))));
        });
        srv.route(Q + "deleteExamHistory", r -> {
            String who = st.who(r);
            JsonArray ids = r.opt("ids") == null ? new JsonArray() : JsonParser.parseString(r.get("ids")).getAsJsonArray();
            JsonArray all = st.arr("records");
            int removed = 0;
            for (int n = all.size() - 1; n >= 0; n--) {
                JsonObject rec = all.get(n).getAsJsonObject();
                // no ids: the clear of the user's whole history in the subject
                if (s(rec, "login_name").equals(who) && (ids.size() == 0 ? s(rec, "subjectId").equals(r.get("subjectId")) : contains(ids, s(rec, "id")))) { all.remove(n); removed++; }
            }
            if (removed == 0 && ids.size() > 0) throw new Fail(404, "考试记录不存在");
            return ok();
        });
        srv.route(Q + "analysis", r -> {
            String who = st.who(r);
            JsonObject rec = st.find("records", r.need("recordId"));
            if (rec == null || !s(rec, "login_name").equals(who)) throw new Fail(404, "考试记录不存在");
            if (!b(rec, "submitted")) throw new Fail(93, "交卷后才能查看解析");
            JsonArray out = new JsonArray();
            int n = 0;
            for (String qid : ids(st.find("papers", s(rec, "examId")))) {
                JsonObject q = st.find("questions", qid);
                n++;
                if (q == null) continue;
                JsonObject m = recordQuestion(st, who, q, rec, n, true);
                if (r.get("type").equals("wrong") && (s(m, "status").equals("right") || s(q, "type").equals("subjective"))) continue;
                out.add(m);
            }
            return data(out);
        });
        srv.route(Q + "paperReport", r -> {
            String who = st.who(r);
            JsonObject rec = st.find("records", r.need("recordId"));
            if (rec == null || !s(rec, "login_name").equals(who) || !b(rec, "submitted")) throw new Fail(404, "考试记录不存在");
            JsonObject p = st.find("papers", s(rec, "examId"));
            Map<String, JsonArray> byType = new LinkedHashMap<>();
            int answered = 0, right = 0, n = 0;
            for (String qid : ids(p)) {
                JsonObject q = st.find("questions", qid);
                n++;
                if (q == null) continue;
                JsonObject m = recordQuestion(st, who, q, rec, n, true);
                byType.computeIfAbsent(s(q, "type"), k -> new JsonArray()).add(m);
                if (!s(rec.getAsJsonObject("answers"), qid).isEmpty()) answered++;
                if (s(m, "status").equals("right")) right++;
            }
            JsonArray sums = new JsonArray();
            byType.forEach((t, qs) -> sums.add(obj("type", t, "totalNumbers", qs.size(), "questions", qs)));
            long secs = (parseTime(s(rec, "end")) - parseTime(s(rec, "begin"))) / 1000;
            double[] rank = rankOf(st, s(p, "id"), who, d(rec, "score"));
            return data(obj("score", d(rec, "score"), "name", s(p, "name"), "totalScore", d(rec, "totalScore"),
                    "answerDuration", (secs / 60) + "分" + (secs % 60) + "秒", "duration", i(p, "duration"),
                    "beatRate", Math.round(rank[1]) + "%", "rightRate", (n == 0 ? 0 : right * 100 / n) + "%",
                    "answerCount", answered, "ranking", (int) rank[0], "questionTypeSummaries", sums));
        });
        srv.route(Q + "getShareUrl", r -> {
            if (r.get("recordId").isEmpty()) {   // the evaluation report of a subject
                JsonObject sub = st.need("subjects", r.need("subjectId"), "科目");
                String who = st.who(r);
                return data(obj("url", st.baseUrl + "/share/report?subjectId=" + s(sub, "id") + "&login_name=" + who,
                        "title", "我在《" + s(sub, "name") + "》的测评得分" + fmt(evaluation(st, who, s(sub, "id"))[0]) + "分", "content", "一起来练题吧！"));
            }
            JsonObject rec = st.find("records", r.need("recordId"));
            if (rec == null || !b(rec, "submitted")) throw new Fail(404, "考试记录不存在");
            JsonObject p = st.find("papers", s(rec, "examId"));
            return data(obj("url", st.baseUrl + "/share/exam?recordId=" + s(rec, "id"), "title", "我在《" + s(p, "name") + "》中得了" + fmt(d(rec, "score")) + "分",
                    "content", "满分" + fmt(d(rec, "totalScore")) + "分，快来挑战吧！"));
        });
        srv.route(Q + "evaluationReport", r -> {
            String who = st.who(r), sub = r.need("subjectId");
            double[] me = evaluation(st, who, sub);
            int higher = 0, lower = 0, others = 0;
            for (String u : learners(st, sub)) {
                if (u.equals(who)) continue;
                double sc = evaluation(st, u, sub)[0];
                others++;
                if (sc > me[0]) higher++;
                if (sc < me[0]) lower++;
            }
            JsonObject t = time(st, who);
            String suggest = me[1] == 0 ? "还没有做题记录，先从章节练习开始吧。" : me[0] >= 80 ? "掌握得很好，多做模拟考试保持状态。"
                    : me[0] >= 60 ? "基础尚可，建议重点复习错题。" : "基础薄弱，建议按章节系统练习。";
            return data(obj("score", me[0], "answerCount", (int) me[1], "beatRate", (others == 0 ? 0 : lower * 100 / others) + "%",
                    "rightRate", Math.round(me[2] * 100) + "%", "time", String.valueOf(t.get("seconds").getAsLong() / 60),
                    "days", strings(t, "days").size(), "suggest", suggest, "ranking", higher + 1));
        });
        srv.route(Q + "leaderboard", r -> {
            String sub = r.need("subjectId"), type = r.get("type");
            long since = type.equals("week") ? System.currentTimeMillis() - WEEK : type.equals("month") ? System.currentTimeMillis() - 30 * 86_400_000L : 0;
            Map<String, Double> best = new HashMap<>();
            for (JsonElement e : st.arr("records")) {
                JsonObject rec = e.getAsJsonObject();
                if (!b(rec, "submitted") || !s(rec, "subjectId").equals(sub) || parseTime(s(rec, "end")) < since) continue;
                best.merge(s(rec, "login_name"), d(rec, "score"), Math::max);
            }
            List<Map.Entry<String, Double>> rows = new ArrayList<>(best.entrySet());
            rows.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            JsonArray out = new JsonArray();
            int rank = 0;
            for (int n = 0; n < rows.size(); n++) {
                if (n == 0 || !rows.get(n).getValue().equals(rows.get(n - 1).getValue())) rank = n + 1;
                JsonObject u = st.userByLogin(rows.get(n).getKey());
                out.add(obj("rankingUserVo", obj("avatarUrl", u == null ? null : st.abs(s(u, "avatar_url")), "nickName", u == null ? "游客" : s(u, "nick_name")),
                        "score", fmt(rows.get(n).getValue()), "ranking", String.valueOf(rank)));
            }
            // the caller's own row comes last (the app shows it apart); unranked without a submitted exam
            JsonObject me = st.userByLogin(st.who(r)), mine = null;
            for (int n = 0; n < rows.size(); n++) if (rows.get(n).getKey().equals(st.who(r))) mine = out.get(n).getAsJsonObject();
            if (me != null) out.add(mine != null ? mine.deepCopy() : obj("rankingUserVo", obj("avatarUrl", st.abs(s(me, "avatar_url")), "nickName", s(me, "nick_name")), "score", "0", "ranking", "未上榜"));
            return data(out);
        });
        srv.route(Q + "wrongList", r -> {
            String who = st.who(r), sub = r.need("subjectId");
            int[] all = new int[4], fresh = new int[4];
            long weekAgo = System.currentTimeMillis() - WEEK;
            Set<String> ever = new HashSet<>();   // every question ever wrong: those still wrong and those mastered since
            for (JsonObject w : wrongs(st, who, sub)) {
                int t = Arrays.asList("single", "multiple", "judgment").indexOf(s(st.find("questions", s(w, "questionId")), "type")) + 1;
                all[0]++; all[t]++;
                if (parseTime(s(w, "time")) >= weekAgo) { fresh[0]++; fresh[t]++; }
                ever.add(s(w, "questionId"));
            }
            for (JsonElement e : st.arr("wrongHistory")) if (s(e.getAsJsonObject(), "login_name").equals(who) && s(e.getAsJsonObject(), "subjectId").equals(sub)) ever.add(s(e.getAsJsonObject(), "questionId"));
            return data(obj("totalWrongNumber", all[0], "historyNumber", ever.size(), "newWrongNumber", fresh[0],
                    "radioWrongNumber", all[1], "multipleWrongNumber", all[2], "radioNewWrongNumber", fresh[1],
                    "multipleNewWrongNumber", fresh[2], "judgementNewWrongNumber", fresh[3], "judgementWrongNumber", all[3]));
        });
        srv.route(Q + "favorList", r -> {
            String who = st.who(r), type = r.get("type");
            JsonObject sub = st.need("subjects", r.need("subjectId"), "科目");
            Map<String, Integer> counts = new LinkedHashMap<>();
            Map<String, Integer> perSection = new HashMap<>();
            for (JsonObject f : favors(st, who, s(sub, "id"))) {
                JsonObject q = st.find("questions", s(f, "questionId"));
                if (q == null) continue;
                counts.merge(s(q, "type"), 1, Integer::sum);
                if (typeOk(q, type)) perSection.merge(s(q, "sectionId"), 1, Integer::sum);
            }
            JsonArray countList = new JsonArray();
            counts.forEach((t, c) -> countList.add(obj("count", c, "type", t)));
            JsonArray list = new JsonArray();
            for (JsonElement ch : sub.getAsJsonArray("chapters")) {
                JsonArray secs = new JsonArray();
                int total = 0;
                for (JsonElement se : ch.getAsJsonObject().getAsJsonArray("list")) {
                    int c = perSection.getOrDefault(s(se.getAsJsonObject(), "id"), 0);
                    if (c == 0) continue;
                    total += c;
                    secs.add(section(s(se.getAsJsonObject(), "id"), s(se.getAsJsonObject(), "name"), String.valueOf(c), false, "none", new JsonArray()));
                }
                if (total > 0) list.add(section(s(ch.getAsJsonObject(), "id"), s(ch.getAsJsonObject(), "name"), String.valueOf(total),
                        b(ch.getAsJsonObject(), "isEmphasis"), "none", secs));
            }
            return data(obj("countList", countList, "list", list));
        });
        srv.route(Q + "favor", r -> {
            String who = st.who(r);
            JsonObject q = st.need("questions", r.need("questionId"), "题目");
            for (JsonObject f : favors(st, who, null)) if (s(f, "questionId").equals(s(q, "id"))) throw new Fail(94, "已经收藏过了");
            st.arr("qbFavors").add(obj("login_name", who, "subjectId", s(q, "subjectId"), "questionId", s(q, "id"),
                    "sectionId", r.opt("sectionId") == null ? s(q, "sectionId") : r.get("sectionId"), "time", now()));
            return ok();
        });
        srv.route(Q + "unfavor", r -> {
            String who = st.who(r);
            JsonArray all = st.arr("qbFavors");
            for (int n = 0; n < all.size(); n++) {
                JsonObject f = all.get(n).getAsJsonObject();
                if (s(f, "login_name").equals(who) && s(f, "questionId").equals(r.get("questionId"))) { all.remove(n); return ok(); }
            }
            throw new Fail(95, "尚未收藏该题");
        });
        srv.route(Q + "feedbackType", r -> data(st.arr("feedbackTypes")));
        srv.route(Q + "feedback", r -> {
            st.need("questions", r.need("questionId"), "题目");
            if (st.find("feedbackTypes", r.need("type")) == null) throw new Fail(96, "请选择反馈类型");
            if (r.get("content").trim().isEmpty()) throw new Fail(97, "请填写反馈内容");
            st.arr("feedbacks").add(obj("login_name", st.who(r), "subjectId", r.get("subjectId"), "questionId", r.get("questionId"),
                    "type", r.get("type"), "content", r.get("content"), "time", now()));
            return env(0, "感谢您的反馈");
        });
        srv.route(Q + "search", r -> {
            String word = r.get("word").trim(), who = st.who(r);
            if (!word.isEmpty()) st.arr("qbSearch").add(obj("login_name", who, "word", word, "time", now()));
            JsonArray out = new JsonArray();
            for (JsonElement e : st.arr("qbCategories")) collect(st, e.getAsJsonObject(), word, out);
            return data(out);
        });
        srv.route(Q + "searchHistory", r -> {
            String who = st.who(r);
            List<String> mine = new ArrayList<>();
            Map<String, Integer> hot = new HashMap<>();
            for (JsonElement e : st.arr("qbSearch")) {
                JsonObject h = e.getAsJsonObject();
                hot.merge(s(h, "word"), 1, Integer::sum);
                if (s(h, "login_name").equals(who) && !b(h, "cleared")) { mine.remove(s(h, "word")); mine.add(0, s(h, "word")); }
            }
            List<Map.Entry<String, Integer>> hotList = new ArrayList<>(hot.entrySet());
            hotList.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray history = new JsonArray(), hots = new JsonArray();
            for (String w : mine.subList(0, Math.min(10, mine.size()))) history.add(w);
            for (int n = 0; n < Math.min(10, hotList.size()); n++) hots.add(hotList.get(n).getKey());
            return data(obj("historyList", history, "hotList", hots));
        });
        srv.route(Q + "clearSearchHistory", r -> {
            String who = st.who(r);
            for (JsonElement e : st.arr("qbSearch")) if (s(e.getAsJsonObject(), "login_name").equals(who)) e.getAsJsonObject().addProperty("cleared", true);
            return env(0, "搜索记录已清空");
        });
        // the shared evaluation report page (the link getShareUrl hands out without a record)
        srv.route("/share/report", r -> {
            JsonObject sub = st.need("subjects", r.need("subjectId"), "科目");
            JsonObject u = st.userByLogin(r.get("login_name"));
            String html = "<html><body><h1>" + s(sub, "name") + "</h1><p>" + (u == null ? "" : s(u, "nick_name")) + " 测评得分 "
                    + fmt(evaluation(st, u == null ? "" : s(u, "login_name"), s(sub, "id"))[0]) + "</p></body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8), 200);
        });
        // the shared exam page (the link getShareUrl hands out)
        srv.route("/share/exam", r -> {
            JsonObject rec = st.need("records", r.need("recordId"), "考试记录");
            JsonObject p = st.find("papers", s(rec, "examId")), u = st.userByLogin(s(rec, "login_name"));
            String html = "<html><body><h1>" + s(p, "name") + "</h1><p>" + (u == null ? "" : s(u, "nick_name")) + " 得分 " + fmt(d(rec, "score"))
                    + " / " + fmt(d(rec, "totalScore")) + "</p></body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8), 200);
        });
    }

    private static JsonObject data(Object value) { return ok("data", value); }

    private static String fmt(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    private static JsonObject section(String id, String name, String numberInfo, boolean emphasis, String status, JsonArray list) {
        return obj("id", id, "name", name, "numberInfo", numberInfo, "isEmphasis", emphasis, "status", status, "list", list);
    }

    private static List<JsonObject> subjects(Store st, String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("subjects")) {
            JsonObject s = e.getAsJsonObject();
            if (categoryId == null || categoryId.isEmpty() || s(s, "categoryId").equals(categoryId) || isUnder(st, categoryId, s(s, "categoryId"))) out.add(s);
        }
        return out;
    }

    private static boolean isUnder(Store st, String parent, String child) {
        for (JsonElement e : st.arr("qbCategories")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "id").equals(parent)) for (JsonElement ch : c.getAsJsonArray("list")) if (s(ch.getAsJsonObject(), "id").equals(child)) return true;
        }
        return false;
    }

    private static void collect(Store st, JsonObject cat, String word, JsonArray out) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : st.arr("subjects")) {
            JsonObject s = e.getAsJsonObject();
            if (s(s, "categoryId").equals(s(cat, "id")) && (s(s, "name").contains(word) || s(cat, "name").contains(word)))
                hits.add(obj("id", s(s, "id"), "name", s(s, "name")));
        }
        if (hits.size() > 0 && !word.isEmpty()) out.add(obj("id", s(cat, "id"), "name", s(cat, "name"), "list", hits));
        for (JsonElement ch : cat.getAsJsonArray("list")) collect(st, ch.getAsJsonObject(), word, out);
    }

    private static List<JsonObject> questions(Store st, String subjectId, String sectionId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (s(q, "subjectId").equals(subjectId) && (sectionId == null || s(q, "sectionId").equals(sectionId))) out.add(q);
        }
        return out;
    }

    private static boolean typeOk(JsonObject q, String type) {
        return type == null || type.isEmpty() || type.equals("all") || type.equals("none") || s(q, "type").equals(type);
    }

    private static List<String> ids(JsonObject paper) {
        List<String> out = new ArrayList<>();
        if (paper != null) for (JsonElement e : paper.getAsJsonArray("questions")) out.add(e.getAsString());
        return out;
    }

    /** Compares the user's answer with the key, ignoring separators and order of choices. */
    static boolean right(JsonObject q, String answer) {
        if (s(q, "type").equals("subjective")) return !answer.trim().isEmpty();
        return norm(answer).equals(norm(s(q, "answer"))) && !norm(answer).isEmpty();
    }

    private static String norm(String a) {
        char[] c = a.toUpperCase().replaceAll("[^A-Z0-9]", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static List<JsonObject> answersOf(String json) {
        List<JsonObject> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject answer(Store st, String who, String qid) {
        for (JsonElement e : st.arr("qbAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "login_name").equals(who) && s(a, "questionId").equals(qid)) return a;
        }
        return null;
    }

    private static void saveAnswer(Store st, String who, JsonObject q, String ans, boolean right) {
        JsonObject a = answer(st, who, s(q, "id"));
        if (a == null) { a = obj("login_name", who, "questionId", s(q, "id"), "subjectId", s(q, "subjectId")); st.arr("qbAnswers").add(a); }
        a.addProperty("answer", ans);
        a.addProperty("right", right);
        a.addProperty("time", now());
        st.arr("qbAnswerLog").add(obj("login_name", who, "questionId", s(q, "id"), "answer", ans, "right", right, "time", now()));
    }

    private static List<JsonObject> wrongs(Store st, String who, String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("qbWrong")) {
            JsonObject w = e.getAsJsonObject();
            if (s(w, "login_name").equals(who) && (subjectId == null || s(w, "subjectId").equals(subjectId))) out.add(w);
        }
        return out;
    }

    private static void markWrong(Store st, String who, JsonObject q) {
        for (JsonObject w : wrongs(st, who, null))
            if (s(w, "questionId").equals(s(q, "id"))) { w.addProperty("time", now()); w.addProperty("count", i(w, "count") + 1); return; }
        st.arr("qbWrong").add(obj("login_name", who, "subjectId", s(q, "subjectId"), "questionId", s(q, "id"), "time", now(), "count", 1));
    }

    private static void removeWrong(Store st, String who, String qid) {
        JsonArray all = st.arr("qbWrong");
        for (int n = all.size() - 1; n >= 0; n--) {
            JsonObject w = all.get(n).getAsJsonObject();
            if (s(w, "login_name").equals(who) && s(w, "questionId").equals(qid)) {
                all.remove(n);
                st.arr("wrongHistory").add(obj("login_name", who, "subjectId", s(w, "subjectId"), "questionId", qid, "time", now()));
            }
        }
    }

    private static List<JsonObject> favors(Store st, String who, String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("qbFavors")) {
            JsonObject f = e.getAsJsonObject();
            if (s(f, "login_name").equals(who) && (subjectId == null || s(f, "subjectId").equals(subjectId))) out.add(f);
        }
        return out;
    }

    private static boolean isFavor(Store st, String who, String qid) {
        for (JsonObject f : favors(st, who, null)) if (s(f, "questionId").equals(qid)) return true;
        return false;
    }

    private static List<JsonObject> records(Store st, String who, String subjectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.arr("records")) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "login_name").equals(who) && (subjectId == null || s(r, "subjectId").equals(subjectId))) out.add(r);
        }
        return out;
    }

    private static JsonObject time(Store st, String who) {
        JsonObject t = st.find("qbTime", "login_name", who);
        if (t == null) { t = obj("login_name", who, "seconds", 0, "resumeAt", 0, "days", new JsonArray()); st.arr("qbTime").add(t); }
        return t;
    }

    /** One question as the app reads it; the key and analysis only when reveal is set. */
    private static JsonObject question(Store st, String who, JsonObject q, int number, String userAnswer, String status, Double userScore, boolean reveal) {
        JsonArray choices = new JsonArray();
        for (JsonElement c : q.getAsJsonArray("choices")) {
            JsonObject o = c.getAsJsonObject();
            choices.add(obj("code", s(o, "code"), "htmlContent", s(o, "content"), "content", s(o, "content"), "images", new JsonArray()));
        }
        int count = 0, rightN = 0, mine = 0;
        Map<String, Integer> wrongPick = new HashMap<>();
        for (JsonElement e : st.arr("qbAnswerLog")) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "questionId").equals(s(q, "id"))) continue;
            count++;
            if (b(a, "right")) rightN++; else wrongPick.merge(norm(s(a, "answer")), 1, Integer::sum);
            if (s(a, "login_name").equals(who)) mine++;
        }
        String fallible = wrongPick.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("");
        return obj("id", s(q, "id"), "chapterId", s(q, "sectionId"), "htmlContent", s(q, "content"), "content", s(q, "content"),
                "images", new JsonArray(), "type", s(q, "type"), "userAnswer", userAnswer == null ? "" : userAnswer,
                "isFavor", isFavor(st, who, s(q, "id")), "score", d(q, "score"), "userScore", userScore == null ? 0.0 : userScore,
                "choices", choices, "answer", reveal ? s(q, "answer") : "", "status", status,
                "analyze", reveal ? obj("htmlContent", s(q, "analyze"), "content", s(q, "analyze"), "images", new JsonArray()) : obj("htmlContent", "", "content", "", "images", new JsonArray()),
                "statistic", obj("answerCount", count, "rightCount", rightN, "wrongCount", count - rightN, "count", mine,
                        "rightRate", (count == 0 ? 0 : rightN * 100 / count) + "%", "fallibility", fallible),
                "isReadAnalyze", false, "questionNumber", number);
    }

    private static JsonObject recordQuestion(Store st, String who, JsonObject q, JsonObject rec, int number, boolean reveal) {
        String ans = s(rec.getAsJsonObject("answers"), s(q, "id"));
        boolean subjective = s(q, "type").equals("subjective");
        String status = ans.isEmpty() ? "unanswered" : !b(rec, "submitted") ? "answered" : subjective ? "answered" : right(q, ans) ? "right" : "wrong";
        Double score = !b(rec, "submitted") ? null : subjective ? Math.min(d(q, "score"), Math.max(0, d(rec.getAsJsonObject("subjective"), s(q, "id"))))
                : "right".equals(status) ? d(q, "score") : 0.0;
        return question(st, who, q, number, ans, status, score, reveal);
    }

    /** Scores a submitted record: objective questions by key, subjective by the user's own score (capped). */
    private static void score(Store st, JsonObject rec) {
        if (!rec.has("subjective")) rec.add("subjective", new JsonObject());
        double total = 0, got = 0;
        for (String qid : ids(st.find("papers", s(rec, "examId")))) {
            JsonObject q = st.find("questions", qid);
            if (q == null) continue;
            total += d(q, "score");
            String ans = s(rec.getAsJsonObject("answers"), qid);
            if (s(q, "type").equals("subjective")) got += ans.isEmpty() ? 0 : Math.min(d(q, "score"), Math.max(0, d(rec.getAsJsonObject("subjective"), qid)));
            else if (right(q, ans)) got += d(q, "score");
        }
        rec.addProperty("score", got);
        rec.addProperty("totalScore", total);
    }

    /** {rank, beat rate %} of a score among the best scores of all users in one exam. */
    private static double[] rankOf(Store st, String examId, String who, double score) {
        Map<String, Double> best = new HashMap<>();
        for (JsonElement e : st.arr("records")) {
            JsonObject r = e.getAsJsonObject();
            if (b(r, "submitted") && s(r, "examId").equals(examId) && !s(r, "login_name").equals(who)) best.merge(s(r, "login_name"), d(r, "score"), Math::max);
        }
        int higher = 0, lower = 0;
        for (double v : best.values()) { if (v > score) higher++; if (v < score) lower++; }
        return new double[]{higher + 1, best.isEmpty() ? 100 : lower * 100.0 / best.size()};
    }

    /** {score (0-100), answered count, right rate} of a user in a subject. */
    private static double[] evaluation(Store st, String who, String sub) {
        int answered = 0, right = 0;
        for (JsonElement e : st.arr("qbAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "login_name").equals(who) && s(a, "subjectId").equals(sub)) { answered++; if (b(a, "right")) right++; }
        }
        double sum = 0; int exams = 0;
        for (JsonObject r : records(st, who, sub)) {
            if (!b(r, "submitted") || d(r, "totalScore") <= 0) continue;
            sum += d(r, "score") * 100 / d(r, "totalScore"); exams++;
            for (Map.Entry<String, JsonElement> a : r.getAsJsonObject("answers").entrySet()) {
                JsonObject q = st.find("questions", a.getKey());
                if (q == null || a.getValue().getAsString().isEmpty()) continue;
                answered++;
                if (!s(q, "type").equals("subjective") && right(q, a.getValue().getAsString())) right++;
            }
        }
        double rate = answered == 0 ? 0 : (double) right / answered;
        double score = exams > 0 ? sum / exams : rate * 100;
        return new double[]{Math.round(score * 10) / 10.0, answered, rate};
    }

    private static Set<String> learners(Store st, String sub) {
        Set<String> out = new HashSet<>();
        for (JsonElement e : st.arr("qbAnswers")) if (s(e.getAsJsonObject(), "subjectId").equals(sub)) out.add(s(e.getAsJsonObject(), "login_name"));
        for (JsonElement e : st.arr("records")) if (s(e.getAsJsonObject(), "subjectId").equals(sub)) out.add(s(e.getAsJsonObject(), "login_name"));
        return out;
    }

    // ---- paperInfo: exam, favourites, wrong questions or chapter practice ----

    private static JsonObject paperInfo(Store st, Req r) {
        String who = st.who(r), source = r.get("source"), type = r.get("questionType");
        boolean show = "true".equals(r.get("showUserAnswer"));
        int size = Math.max(1, r.num("pageSize", 100));
        List<JsonObject> list = new ArrayList<>();
        List<String[]> given = new ArrayList<>();   // {userAnswer, status} per question
        String recordId = "";
        int duration = 0, remaining = 0, resume = 0;
        boolean reveal = true;
        if (r.opt("examId") != null) {
            JsonObject paper = st.need("papers", r.get("examId"), "试卷");
            JsonObject rec = null;
            // the record under way, or one submitted whose subjective answers still wait for the user's scores
            for (JsonObject x : records(st, who, null)) if (s(x, "examId").equals(s(paper, "id")) && (!b(x, "submitted") || b(x, "scoring"))) rec = x;
            if (rec == null) {
                int done = 0;
                for (JsonObject x : records(st, who, null)) if (s(x, "examId").equals(s(paper, "id"))) done++;
                if (i(paper, "maxTimes") > 0 && done >= i(paper, "maxTimes")) throw new Fail(91, "考试次数已用完");
                rec = obj("id", st.nextId("r"), "login_name", who, "subjectId", s(paper, "subjectId"), "examId", s(paper, "id"),
                        "begin", now(), "end", "", "submitted", false, "answers", new JsonObject(), "subjective", new JsonObject());
                st.arr("records").add(rec);
            }
            recordId = s(rec, "id");
            duration = i(paper, "duration");
            remaining = b(rec, "submitted") ? 0 : (int) Math.max(0, duration * 60L - (System.currentTimeMillis() - parseTime(s(rec, "begin"))) / 1000);
            reveal = b(rec, "submitted");   // the key and analysis only once the paper is handed in
            boolean found = false;
            for (String qid : ids(paper)) {
                JsonObject q = st.find("questions", qid);
                if (q == null) continue;
                String ans = s(rec.getAsJsonObject("answers"), qid);
                if (ans.isEmpty() && !found) { resume = list.size(); found = true; }
                list.add(q);
                given.add(new String[]{ans, ans.isEmpty() ? "unanswered" : "answered"});
            }
        } else if (source.equals("collect")) {
            for (JsonObject f : favors(st, who, r.get("subjectId"))) {
                JsonObject q = st.find("questions", s(f, "questionId"));
                if (q != null && typeOk(q, type) && (r.opt("sectionId") == null || s(q, "sectionId").equals(r.get("sectionId")))) {
                    list.add(q);
                    given.add(mine(st, who, q, show));
                }
            }
        } else if (source.startsWith("wrong")) {
            String t = source.endsWith("Single") ? "single" : source.endsWith("Multiple") ? "multiple" : "judgment";
            long since = source.startsWith("wrongWeek") ? System.currentTimeMillis() - WEEK : 0;
            for (JsonObject w : wrongs(st, who, r.get("subjectId"))) {
                JsonObject q = st.find("questions", s(w, "questionId"));
                if (q != null && s(q, "type").equals(t) && parseTime(s(w, "time")) >= since) { list.add(q); given.add(mine(st, who, q, show)); }
            }
        } else {
            st.need("subjects", r.need("subjectId"), "科目");
            for (JsonObject q : questions(st, r.get("subjectId"), r.need("sectionId")))
                if (typeOk(q, type)) { list.add(q); given.add(mine(st, who, q, true)); }
            JsonObject m = st.find("sectionMarks", "key", who + "|" + r.get("sectionId") + "|" + type);
            resume = m == null ? 0 : i(m, "index");
        }
        int total = list.size();
        resume = Math.max(0, Math.min(resume, total - 1));
        boolean exam = r.opt("examId") != null;   // an exam is sent whole: the screen loads it in one call
        int start = exam ? 0 : r.get("pageOffset").isEmpty() ? resume : Math.max(0, Math.min(r.num("pageOffset", 0), total));
        if (exam) size = total;
        JsonArray out = new JsonArray();
        for (int n = start; n < Math.min(total, start + size); n++) {
            String[] g = given.get(n);
            out.add(question(st, who, list.get(n), n + 1, g[0], g[1], null, reveal));
        }
        return data(obj("recordId", recordId, "totalSize", total, "pageOffset", start,
                "lastQuestionId", total == 0 ? "" : s(list.get(resume), "id"), "lastQuestionNo", String.valueOf(total == 0 ? 1 : resume + 1),
                "duration", duration, "remainingTime", remaining, "list", out));
    }

    /** The user's latest practice answer as {answer, status}, or unanswered. */
    private static String[] mine(Store st, String who, JsonObject q, boolean show) {
        JsonObject a = answer(st, who, s(q, "id"));
        if (a == null || !show) return new String[]{"", "none"};
        return new String[]{s(a, "answer"), s(q, "type").equals("subjective") ? "answered" : b(a, "right") ? "right" : "wrong"};
    }
}
