/*
 * End-to-end tests of the question-bank screens against the server that ServerTest provides. They
 * cover home and category switching, chapter exercises, favourites, wrong questions, timed exams,
 * history, reports and the Me tab. Most tests log in, open the question-bank tab with qbTab and
 * tap tiles or visible texts. They read the intent each tap started with nextStarted, launch it
 * with open or launch, and then check visible texts, intents and rows in store. Activities are
 * never started for the test: each recorded intent is launched by hand, and results are handed
 * back with receiveResult. Text lookups walk only VISIBLE views.
 */
package com.ixdalio.qx

import android.app.Activity
import android.view.View
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.activity.FavorListActivity
import com.ixdalio.questionbank.activity.PaperDescriptionActivity
import com.ixdalio.questionbank.activity.PaperListActivity
import com.ixdalio.questionbank.activity.PaperReportActivity
import com.ixdalio.questionbank.activity.WrongListActivity
import com.ixdalio.questionbank.exercise.CollectExerciseActivity
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.questionbank.exercise.WrongExerciseActivity
import com.ixdalio.questionbank.view.MyRecyclerView
import com.ixdalio.questionbank.activity.ExamHistoryActivity
import com.ixdalio.questionbank.activity.ReportActivity
import com.ixdalio.questionbank.exercise.ExamAnalyzeExerciseActivity
import com.ixdalio.rx.network.questionbank.ExamAnalysisType
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionSource
import com.ixdalio.rx.network.questionbank.QuestionType
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.questionbank.activity.FeedbackActivity
import com.ixdalio.questionbank.activity.SearchActivity
import com.ixdalio.questionbank.activity.SubjectCategoryActivity
import com.ixdalio.questionbank.exercise.ChapterExerciseActivity
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.utils.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestionBankTest : ServerTest() {
    /**
     * Stores a fixed user through UserManager for screens that need someone logged in; its login
     * name reappears as login_name in saved answers and records.
     */
    private fun login() = UserManager.setUser(app, Gson().fromJson(
        """{"id":"u2","login_name":"13800000002","nick_name":"李四","is_mobile_valid":true}""", UserInfoModel::class.java))

    /**
     * A view that is not VISIBLE hides its whole subtree, and blank texts are dropped, so the list
     * holds only readable text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals text; a partial
     * match does not count, and hidden subtrees are skipped.
     */
    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the view showing [text] (or its nearest ancestor that handles taps), then lets replies arrive. */
    private fun tap(root: View, text: String, wait: Long = 800) {
        // On failure the message lists the visible texts, to show what the screen held instead.
        var v: View = find(root, text) ?: throw AssertionError("no \"$text\" in " + texts(root))
        // Climbs parents until one has a click listener; if none has one, the climb ends in an
        // exception when a parent is not a View.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        settle(wait)
    }

    private fun screen(a: Activity) = a.window.decorView
    private fun shows(a: Activity, text: String) = find(screen(a), text) != null
    /**
     * Runs the toolbar menu item with that id as if it had been chosen, then settles 800 so
     * replies arrive.
     */
    private fun menu(a: Activity, id: Int) { a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0); settle(800) }
    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, and with
     * default ids that is the position, so this returns the view of page n.
     */
    private fun page(a: AppCompatActivity, n: Int) = a.supportFragmentManager.findFragmentByTag("f$n")!!.requireView()

    /**
     * Builds MainActivity, selects the tab at index 2 (the question bank) and settles so its home
     * content loads.
     */
    private fun qbTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        settle(1500)
        return main
    }

    /** Home → chapter 1 → section 1 (q1 single, q2 single, q3 multiple, q4 judgment). */
    private fun openSection(main: MainActivity, section: String = "第一节 电路基础"): ChapterExerciseActivity {
        tap(screen(main), "第一章 电工基础知识")
        tap(screen(main), section)
        val intent = nextStarted("the chapter exercise")
        return launch(ChapterExerciseActivity::class.java, intent).also { settle(1500) }
    }

    @Test
    fun homeFirstPickSwitchCategoryAndSearch() {
        val main = qbTab()
        val root = screen(main)
        val title = main.findViewById<TextView>(R.id.toolbar_title)
        // Waits 1500 after this tap, because the home content loads only after the first choice.
        tap(root, "电工作业", 1500)                                   // first-run pick (FirstIntoFragment)
        assertEquals("低压电工作业", title.text.toString())
        assertTrue(shows(main, "第一章 电工基础知识"))
        val banner = main.findViewById<com.ixdalio.questionbank.view.CardViewPager>(R.id.banner_view)
        assertTrue("the ad banner shows", banner.isShown)
        assertNotNull(findType(screen(main), MyRecyclerView::class.java))   // the home tiles (opened in the tests below)
        // Tapping the title opens the panel whose entry is tapped next.
        title.performClick(); settle(500)                              // subject switch panel
        tap(root, "高压电工作业", 1500)
        assertEquals("高压电工作业", title.text.toString())
        assertTrue(shows(main, "第一章 高压电器"))

        // Uses the toolbar's navigation button, found as its ImageButton child.
        clickNavigation(main.findViewById(R.id.toolbar))                 // category screen
        val catIntent = nextStarted("the category screen")
        val cat = launch(SubjectCategoryActivity::class.java, catIntent).also { settle(1000) }
        tap(screen(cat), "养老护理员")
        assertTrue(cat.isFinishing)
        // The category screen has finished with a result, and the result is handed to main by hand
        // because nothing delivers it between the two controllers.
        shadowOf(main).receiveResult(catIntent, Activity.RESULT_OK, shadowOf(cat).resultIntent); settle(1500)
        assertEquals("养老护理员（初级）", title.text.toString())
        assertTrue(shows(main, "第一章 生活照料"))

        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search_bar, 0)
        val searchIntent = nextStarted("the search screen")
        val search = launch(SearchActivity::class.java, searchIntent).also { settle(1000) }
        // setText alone does not search; onEditorAction with IME_ACTION_SEARCH runs the search as
        // the keyboard's search key would.
        search.findViewById<EditText>(R.id.edit_search).apply { setText("电工"); onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) }
        settle(1000)
        tap(screen(search), "低压电工作业")
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent); settle(1500)
        assertEquals("低压电工作业", title.text.toString())
        // Relaunched from the same intent, the search screen must list the earlier query as
        // history.
        val again = launch(SearchActivity::class.java, searchIntent).also { settle(1000) }
        assertTrue("search history", shows(again, "电工"))
    }

    /**
     * Depth-first search for the first view of type cls, visible or not.
     */
    private fun <T : View> findType(view: View, cls: Class<T>): T? = when {
        cls.isInstance(view) -> cls.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findType(view.getChildAt(it), cls) }.firstOrNull()
        else -> null
    }

    /** Taps home tile [n] of the MyRecyclerView strip (0 past, 1 mock, 2 report, 3 history, 4 wrong, 5 favourites). */
    private fun tile(main: MainActivity, n: Int): Intent {
        // Scrolls first so a holder exists at n; findViewHolderForAdapterPosition returns null for
        // a position that is not laid out, and !! would then throw.
        val rv = findType(screen(main), MyRecyclerView::class.java)!!.findViewById<RecyclerView>(R.id.recycler_view)
        rv.scrollToPosition(n); settle(300)
        rv.findViewHolderForAdapterPosition(n)!!.itemView.findViewById<View>(R.id.image_view).performClick()
        return nextStarted("tile $n")
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Fails at once if the intent targets a different activity from the one expected.
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent).also { settle(1200) }
    }

    /**
     * Taps text inside the window of the most recent dialog.
     */
    private fun dialogTap(text: String) = tap(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /**
     * Clicks the first ImageButton child and throws if there is none.
     */
    private fun clickNavigation(t: Toolbar) {
        (0 until t.childCount).map { t.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
    }

    @Test
    fun chapterExerciseAnswersCardFavourFeedbackSettings() {
        login()
        val main = qbTab()
        val ex = openSection(main)
        // The section holds four questions, so the counter starts at 1/4.
        assertEquals("1/4", ex.findViewById<TextView>(R.id.view_question_number).text.toString())
        tap(page(ex, 0), "A")                                          // q1 single, key A
        assertTrue(shows(ex, "你的回答正确"))
        val pager = ex.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.exercise_pager)
        pager.currentItem = 1; settle(500)
        tap(page(ex, 1), "A")                                          // q2 single, key B
        assertTrue(find(page(ex, 1), "回答错误") != null)
        pager.currentItem = 2; settle(500)
        // Taps toggle choices on, leaving A, B and D selected.
        tap(page(ex, 2), "A"); tap(page(ex, 2), "B"); tap(page(ex, 2), "D")   // q3 multiple A,B,D
        // Revealing the analysis judges the multiple choice and loads its HTML into
        // question_analyze_web.
        tap(page(ex, 2), "查看解析")
        assertTrue(find(page(ex, 2), "你的回答正确") != null)
        val web = page(ex, 2).findViewById<WebView>(R.id.question_analyze_web)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("橡胶是绝缘体"))

        // menu settles, so the card dialog fragment and its view exist when they are looked up by
        // tag.
        menu(ex, R.id.menu_answer_card)                                // answer card
        val card = ex.supportFragmentManager.findFragmentByTag("AnswerCardDialogFragment") as androidx.fragment.app.DialogFragment
        assertTrue(texts(card.requireView()).any { it.contains("已作答") })
        card.dismiss(); settle(300)

        menu(ex, R.id.menu_collect)                                    // favourite
        // Once the question is favoured, the item's title changes and store gains a qbFavors row
        // for q3.
        assertEquals("取消收藏", ex.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_collect).title.toString())
        assertNotNull(store.dump("qbFavors", "questionId", "q3"))

        menu(ex, R.id.menu_feedback)                                   // report an error
        val fb = launch(FeedbackActivity::class.java, nextStarted("feedback")).also { settle(1000) }
        // A short wait is enough: the blank report is refused on the spot, and the screen must
        // stay open.
        tap(screen(fb), "提交", 300)
        assertTrue("a blank report is refused", !fb.isFinishing)
        tap(screen(fb), "答案有误", 200)
        fb.findViewById<EditText>(R.id.feedback_content).setText("答案应为ABD以外")
        tap(screen(fb), "提交", 1000)
        assertTrue(fb.isFinishing)
        assertNotNull(store.dump("feedbacks", "questionId", "q3"))

        menu(ex, R.id.menu_setting)                                    // view settings
        val dlg = ex.supportFragmentManager.fragments.last { it is androidx.fragment.app.DialogFragment }.requireView()
        dlg.findViewById<View>(R.id.dialog_display_night).performClick()
        dlg.findViewById<View>(R.id.dialog_size_big).performClick(); settle(300)
        // Choosing big text sets the size to 18, which must reach the HTML of the stem already
        // shown as font-size:18.0px; night mode must set the pager's background colour.
        assertEquals(18f, ExerciseSetting.getTextSize())
        assertTrue("the shown stem takes the size", shadowOf(page(ex, 2).findViewById<WebView>(R.id.question_web)).lastLoadDataWithBaseURL.data.contains("font-size:18.0px"))
        assertEquals("night is applied", 0xFF8E8E8E.toInt(), (pager.background as android.graphics.drawable.ColorDrawable).color)

        // Called directly instead of swiping past the last page.
        ex.onLastQuestionAnswered(); settle(300)                         // the end-of-chapter prompt (swipe past the end)
        dialogTap("重新答题")
        // Answering again sends the pager back to the first question.
        assertEquals(0, pager.currentItem)
        clickNavigation(ex.findViewById(R.id.toolbar)); settle(800)   // back: answers saved, exit asked
        // store.dump returns the row as JSON, and its login_name ties the saved answer to the user
        // from login.
        assertEquals("13800000002", Gson().fromJson(store.dump("qbAnswers", "questionId", "q3"), Map::class.java)["login_name"])
        dialogTap("确认退出")
        assertTrue(ex.isFinishing)
    }

    @Test
    fun favouritesListAndExercise() {
        login()
        var done = false
        // Favours q7 through the API and waits for the callback, so the list starts with exactly
        // one favourite.
        ApiQuestionBank.collectQuestionAdd("sub1", "sec2", QuestionType.Judgment, "q7", { done = true })
        waitUntil("favoured") { done }
        val main = qbTab()
        val list = open(FavorListActivity::class.java, tile(main, 5))
        assertEquals("1", list.findViewById<TextView>(R.id.count_tv).text.toString())
        // Chapter and then section are tapped to reach the favourite and start its exercise.
        tap(screen(list), "第一章 电工基础知识", 300)
        tap(screen(list), "第二节 安全用电", 300)
        val ex = open(CollectExerciseActivity::class.java, nextStarted("favourite exercise"))
        assertEquals("1/1", ex.findViewById<TextView>(R.id.view_question_number).text.toString())
        // The stem's HTML is checked for a word from q7.
        assertTrue(shadowOf(page(ex, 0).findViewById<WebView>(R.id.question_web)).lastLoadDataWithBaseURL.data.contains("湿手"))
        tap(page(ex, 0), "B")
        assertTrue(shows(ex, "你的回答正确"))
    }

    @Test
    fun wrongQuestionsByTabExerciseAndAnalysis() {
        login()
        val main = qbTab()
        val chapter = openSection(main, "第二节 安全用电")                 // q5 single, key B: answer A
        // A wrong answer to q5 followed by leaving records q5 as a wrong question.
        tap(page(chapter, 0), "A")
        clickNavigation(chapter.findViewById(R.id.toolbar)); dialogTap("确认退出")
        val list = open(WrongListActivity::class.java, tile(main, 4))
        // Only the digits of the single-choice count are compared.
        assertEquals("1", list.findViewById<TextView>(R.id.single_count).text.toString().filter { it.isDigit() })
        assertEquals("全部错题", "1题", list.findViewById<TextView>(R.id.all_wrong_count).text.toString())
        assertFalse("no wrong multiple questions", list.findViewById<View>(R.id.multiply_layout).isShown)
        // total_btn switches to all wrong questions, whose single-choice buttons open the analysis
        // and then the exercise.
        list.findViewById<View>(R.id.total_btn).performClick(); settle(300)
        list.findViewById<View>(R.id.to_explain_single).performClick()
        val analyze = nextStarted("wrong analysis")
        assertEquals(QuestionSource.WrongSingle, analyze.getSerializableExtra("source"))
        val an = open(WrongExerciseActivity::class.java, analyze)
        assertTrue("analysis shows the old answer as wrong", shows(an, "回答错误"))
        list.findViewById<View>(R.id.to_question_single).performClick()
        val ex = open(WrongExerciseActivity::class.java, nextStarted("wrong exercise"))
        tap(page(ex, 0), "B")                                            // right now: leaves the wrong set
        assertTrue(shows(ex, "你的回答正确"))
        ex.onLastQuestionAnswered(); settle(300)                         // the end-of-set prompt
        dialogTap("退出")
        assertTrue(ex.isFinishing)
        // After the right answer the qbWrong row for q5 is gone, yet the all-wrong count below
        // must still be 1.
        assertEquals(null, store.dump("qbWrong", "questionId", "q5"))
        val again = open(WrongListActivity::class.java, tile(main, 4))    // mastered, still among all wrong questions ever
        assertEquals("1题", again.findViewById<TextView>(R.id.all_wrong_count).text.toString())
    }

    @Test
    fun paperListTimedExamPauseResumeSubmitAndScore() {
        login()
        val main = qbTab()
        val papers = open(PaperListActivity::class.java, tile(main, 0))
        // A paper tied to a course the user has not bought opens a dialog asking to buy first,
        // instead of the description.
        tap(screen(papers), "养老护理员模拟考试", 1000)                   // a paid course's exam is refused
        val refused = ShadowDialog.getLatestDialog()
        assertTrue(texts(refused.window!!.decorView).any { it.contains("请先购买课程") })
        refused.dismiss()
        tap(screen(papers), "2023年低压电工作业真题", 1000)
        val desc = open(PaperDescriptionActivity::class.java, nextStarted("the paper description"))
        assertTrue(shows(desc, "考试时长30分钟"))
        // Wait 0: the start intent is read at once.
        tap(screen(desc), "开始考试", 0)
        val examIntent = nextStarted("the exam")
        var exam = open(ExamExerciseActivity::class.java, examIntent)
        val timer = exam.findViewById<TextView>(R.id.view_timer)
        // The timer starts from 30 minutes and has only just begun counting down, so its text
        // starts with 00:29:5.
        assertTrue(timer.text.toString(), timer.text.startsWith("倒计时  00:29:5"))
        tap(page(exam, 0), "A")                                          // q1 right
        assertFalse("an exam reveals no key", shows(exam, "你的回答正确"))
        clickNavigation(exam.findViewById(R.id.toolbar)); dialogTap("确认退出")   // pause
        exam = open(ExamExerciseActivity::class.java, examIntent)         // resume: the saved answer is back
        val pager = exam.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.exercise_pager)
        // The resumed exam opens on the second question, the one after the question answered
        // before leaving.
        assertEquals(1, pager.currentItem)
        menu(exam, R.id.menu_answer_card)                                // the whole paper, q1 answered before the pause
        val card = exam.supportFragmentManager.findFragmentByTag("AnswerCardDialogFragment") as androidx.fragment.app.DialogFragment
        // The message argument prints all the card's texts if the check fails.
        assertTrue(texts(card.requireView()).toString(), texts(card.requireView()).contains("共4题，已作答1题"))
        card.dismiss(); settle(300)
        pager.currentItem = 7; settle(500)                               // q8 subjective
        // A lambda, so each call reads the latest HTML loaded into the analysis view of page 8.
        val analysis = { shadowOf(page(exam, 7).findViewById<WebView>(R.id.question_analyze_web)).lastLoadDataWithBaseURL.data }
        assertFalse("no analysis while the exam runs", analysis().contains("脱离电源是急救的第一步"))
        page(exam, 7).findViewById<EditText>(R.id.view_input).setText("切断电源后施救")
        tap(page(exam, 7), "保存")
        // The first submit is cancelled and the second is confirmed; manual scoring then follows
        // because q8 is subjective.
        tap(screen(exam), "交卷", 300)
        dialogTap("继续考试")                                            // not yet
        tap(screen(exam), "交卷", 300)
        dialogTap("确认交卷"); settle(800)
        dialogTap("立即评分")                                            // manual scoring of the subjective answer
        // Scoring opens on the subjective question and now shows its analysis.
        assertEquals(7, pager.currentItem)
        assertTrue("the analysis to score against", analysis().contains("脱离电源是急救的第一步"))
        // A score of 20 is refused with a toast, while 8 is accepted.
        page(exam, 7).findViewById<EditText>(R.id.view_score_input).setText("20")
        tap(page(exam, 7), "保存", 200)
        assertEquals("评分无效，请重新评分", ShadowToast.getTextOfLatestToast())
        page(exam, 7).findViewById<EditText>(R.id.view_score_input).setText("8")
        tap(page(exam, 7), "保存", 200)
        tap(screen(exam), "查看成绩", 1200)
        val report = nextStarted("the paper report")
        assertEquals(PaperReportActivity::class.java.name, report.component!!.className)
        // The record id from the report intent selects the saved record; Gson reads numbers into a
        // Map as Double, hence 10.0 rather than 10.
        val rec = Gson().fromJson(store.dump("records", "id", report.getStringExtra("recordId")), Map::class.java)
        assertEquals(10.0, rec["score"])                                 // q1 2 + q8 8
    }

    /** Adds [rows] to the stand-in's [table], opens tile [tileIndex] of the question bank tab and scrolls its list [list] to the second page. */
    private fun <T : Activity> onSecondPage(cls: Class<T>, tileIndex: Int, list: Int, table: String, rows: List<Map<String, Any>>): Pair<org.robolectric.android.controller.ActivityController<T>, RecyclerView> {
        // Rows are added before login and launch, so the first page request already sees them.
        val db = com.google.gson.JsonParser.parseString(store.snapshot()).asJsonObject
        rows.forEach { db.getAsJsonArray(table).add(Gson().toJsonTree(it)) }
        store.restore(db.toString())
        login()
        val ctl = Robolectric.buildActivity(cls, tile(qbTab(), tileIndex)).setup()
        val rv = ctl.get().findViewById<RecyclerView>(list)
        // The first page must hold exactly 10 items; scrolling to its last item then has to load a
        // second page that makes 12, so each table is set up to give exactly 12 matching rows.
        waitUntil("the first page") { rv.adapter!!.itemCount == 10 }
        rv.smoothScrollToPosition(9)
        waitUntil("the second page") { rv.adapter!!.itemCount == 12 }
        return ctl to rv
    }

    @Test
    fun paperListScrolledToPageTwoIsNotDoubledOnReturn() {
        val (ctl, rv) = onSecondPage(PaperListActivity::class.java, 0, R.id.paper_list_view, "papers", (1..9).map { mapOf("id" to "px$it",
            "subjectId" to "sub1", "name" to "练习卷$it", "type" to "past", "duration" to 30, "courseId" to "", "maxTimes" to 0, "questions" to listOf("q1")) })      // 3 papers + 9
        // Scrolls to the twelfth row, the last paper added, before tapping it.
        rv.scrollToPosition(11); settle(300)
        tap(screen(ctl.get()), "练习卷9")                                   // opens the paper, then back to the list
        assertEquals(PaperDescriptionActivity::class.java.name, nextStarted("the paper description").component!!.className)
        // The controller goes through pause, stop, restart, start and resume, as when returning
        // from the description screen; any reload on resume must replace the list rather than add
        // to it.
        ctl.pause().stop().restart().start().resume(); settle(1000)
        // paperList is the activity's own list, and its number of distinct ids must equal the
        // adapter's item count.
        val ids = ctl.get().paperList.map { it.id }
        assertEquals("no paper listed twice", ids.distinct().size, rv.adapter!!.itemCount)
    }

    @Test
    fun historyScrolledToPageTwoIsNotDoubledOnReturn() {
        val (ctl, rv) = onSecondPage(ExamHistoryActivity::class.java, 3, R.id.history_list_view, "records", (10..20).map { mapOf("id" to "rx$it",
            "login_name" to "13800000002", "subjectId" to "sub1", "examId" to "e1", "begin" to "2024-02-$it 09:00:00", "submitted" to false,
            "answers" to mapOf<String, String>()) })      // r1 + 11
        ctl.pause().stop().restart().start().resume(); settle(1000)    // away and back
        // At most 12 items: r1 plus the 11 records added; more would mean the return appended a
        // page again.
        assertTrue("no record listed twice: " + rv.adapter!!.itemCount, rv.adapter!!.itemCount <= 12)
    }

    @Test
    fun newCategoryIsTheSubjectPanelOnTheNextLaunch() {
        login()
        val first = qbTab()                                              // the user's 低压电工作业 with its sibling 高压电工作业
        // Drains the intents MainActivity may have started while coming up, so nextStarted below
        // gets the category screen.
        while (shadowOf(app).nextStartedActivity != null) Unit
        clickNavigation(first.findViewById(R.id.toolbar))
        val catIntent = nextStarted("the category screen")
        val cat = launch(SubjectCategoryActivity::class.java, catIntent).also { settle(1000) }
        tap(screen(cat), "养老护理员")
        shadowOf(first).receiveResult(catIntent, Activity.RESULT_OK, shadowOf(cat).resultIntent); settle(1500)
        // A second MainActivity is built as on a new launch, and it must show the category chosen
        // before.
        val main = qbTab()                                               // the app started again
        val title = main.findViewById<TextView>(R.id.toolbar_title)
        assertEquals("养老护理员（初级）", title.text.toString())
        title.performClick(); settle(500)                              // subject switch panel: the new category's subjects
        // The panel then lists only that category's subject.
        assertEquals(listOf("养老护理员（初级）"), texts(main.findViewById(R.id.subject_ll)))
    }

    @Test
    fun analysisReadBeforeAnsweringStaysShownWhenThePagesAreRebuilt() {
        login()
        val ex = openSection(qbTab())
        val pager = ex.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.exercise_pager)
        pager.currentItem = 2; settle(500)                               // q3 multiple, not answered
        tap(page(ex, 2), "查看解析")
        val analysis = { page(ex, 2).findViewById<WebView>(R.id.question_analyze_web) }
        assertTrue(analysis().isShown)
        menu(ex, R.id.menu_answer_card)                                // jumping from the answer card rebuilds the pages
        val card = ex.supportFragmentManager.findFragmentByTag("AnswerCardDialogFragment") as androidx.fragment.app.DialogFragment
        // Tapping number 3 on the card jumps to index 2 and rebuilds the pages.
        tap(card.requireView(), "3")
        assertEquals(2, pager.currentItem)
        // analysis is a lambda, so it finds the view inside the rebuilt page.
        assertTrue("the analysis already read stays shown", analysis().isShown)
        assertTrue(shadowOf(analysis()).lastLoadDataWithBaseURL.data.contains("橡胶是绝缘体"))
    }

    @Test
    fun meTabExamRowsOpenTheExamAndItsReview() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The tab at index 3 is the Me tab.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)!!.select(); settle(800)
        while (shadowOf(app).nextStartedActivity != null) Unit             // the category chooser MainActivity may open
        main.findViewById<View>(R.id.exam_layout).performClick()          // 我的考试
        val papers = open(PaperListActivity::class.java, nextStarted("the paper list"))
        tap(screen(papers), "低压电工作业模拟考试（一）", 1000)
        // The exam opens as a web page, and its Url extra holds a path with user u2 and exam e2.
        assertTrue(nextStarted("the exam page").getStringExtra("Url")!!.contains("#/m/exam/u2/e2/"))
        var row = find(screen(papers), "低压电工作业模拟考试（一）")!!
        // Climbs to the row that is a direct child of the RecyclerView, because paper_button
        // belongs to that row.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(R.id.paper_button).performClick(); settle(300)
        // The row's button opens the review page for record r1.
        assertTrue(nextStarted("the review page").getStringExtra("Url")!!.contains("#/m/exam/review/u2/r1/"))
    }

    @Test
    fun historyPaperReportAndAnalysis() {
        login()
        val main = qbTab()
        val history = open(ExamHistoryActivity::class.java, tile(main, 3))
        assertTrue(shows(history, "低压电工作业模拟考试（一）"))
        tap(screen(history), "查看成绩")                                 // seeded r1: 7 of 11
        val report = open(PaperReportActivity::class.java, nextStarted("the paper report"))
        // Only the part before the decimal point is compared, so both 7 and 7.0 pass.
        assertEquals("7", report.findViewById<TextView>(R.id.score).text.toString().substringBefore('.'))
        report.findViewById<RecyclerView>(R.id.paper_report_list).scrollToPosition(1); settle(300)
        assertTrue(texts(screen(report)).any { it.startsWith("共") && it.contains("已作答") })
        tap(screen(report), "错题解析")
        val wrong = nextStarted("the wrong analysis")
        assertEquals(ExamAnalysisType.Wrong, wrong.getSerializableExtra("type"))
        val an = open(ExamAnalyzeExerciseActivity::class.java, wrong)
        assertEquals("1/1", an.findViewById<TextView>(R.id.view_question_number).text.toString())   // only q3 was wrong
        assertTrue(shows(an, "回答错误"))
        tap(screen(report), "全部解析")
        val all = open(ExamAnalyzeExerciseActivity::class.java, nextStarted("the full analysis"))
        // The full analysis has five questions, while the wrong-answer analysis had one.
        assertEquals("1/5", all.findViewById<TextView>(R.id.view_question_number).text.toString())
        // Clearing is run on the history screen, which is still alive beneath the report.
        shadowOf(history).clickMenuItem(R.id.delete_bar); settle(300)  // 清空
        dialogTap("确定")
        val again = open(ExamHistoryActivity::class.java, tile(main, 3))
        // A new history screen loads again from store and must not list the cleared record.
        assertFalse("the cleared history stays cleared", shows(again, "低压电工作业模拟考试（一）"))
    }

    @Test
    fun evaluationReportLeaderboardAndShare() {
        login()
        val main = qbTab()
        val report = open(ReportActivity::class.java, tile(main, 2))
        assertTrue(report.findViewById<TextView>(R.id.suggest).text.isNotBlank())
        tap(screen(report), "月榜")                                     // r1 is older than a month
        // With no result in the monthly range, the no-data view must be shown.
        assertTrue(report.findViewById<View>(R.id.rank_no_data).isShown)
        tap(screen(report), "总榜")
        assertEquals("李四", report.findViewById<TextView>(R.id.name1).text.toString())
        assertEquals("1", report.findViewById<TextView>(R.id.user_ranking).text.toString())
        // Granted before sharing; share_bar then opens a list dialog, whose first entry must lead
        // to a chooser.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(report).clickMenuItem(R.id.share_bar); settle(1000)
        val board = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // performItemClick needs a view: the list's first child, or the list itself when no child
        // is laid out.
        board.listView.performItemClick(board.listView.getChildAt(0) ?: board.listView, 0, 0); settle(300)
        val chooser = nextStarted("the share sheet")
        // The chooser wraps the send intent in EXTRA_INTENT, and the text of that intent must
        // carry the report share path for sub1.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/report?subjectId=sub1"))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }
}
