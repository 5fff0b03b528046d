/*
 * Robolectric tests that drive the plan module's screens end to end against the test server's
 * store, which each test reads and changes through store.dump, snapshot, restore and
 * markOrderPaid. Most tests start from planDetail, which opens the home page, taps the 培训计划 entry
 * and opens the single plan, or from courseDetail, which goes on into that plan's first course.
 * The course tests keep the CourseDetailActivity controller in courseCtl so they can pause and
 * resume it. Download and ProgressHelper hold static state, and tearDown clears it after each
 * test.
 */
package com.ixdalio.qx

import com.ixdalio.qx.AppTestSupport.signedIn
import com.ixdalio.qx.AppTestSupport.views
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.qx.download.Download
import com.ixdalio.qx.download.entity.DownloadItem
import com.ixdalio.planmodulekotlin.extensions.toVarargArray
import org.jetbrains.anko.db.insert
import com.ixdalio.planmodulekotlin.activity.CourseDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanDetailActivity
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import com.ixdalio.planmodulekotlin.activity.PlanPlayerActivity
import com.ixdalio.planmodulekotlin.activity.UnselectedCourseActivity
import com.ixdalio.planmodulekotlin.entities.LocalProgress
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.extensions.database
import com.ixdalio.planmodulekotlin.extensions.parseOpt
import com.ixdalio.planmodulekotlin.helper.ProgressHelper
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.payment.Payment
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.ixdalio.rx.payment.ui.CreateOrderActivity
import com.ixdalio.rx.payment.ui.UserOrderActivity
import org.jetbrains.anko.db.select
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlanTest : ServerTest() {
    @After
    fun tearDown() {
        // Sets the ProgressHelper singleton field to null by reflection, so the instance one test
        // used is not what the next test finds.
        ProgressHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Sets the Download object's items field to null by reflection, dropping the download
        // entries a test added, which the download tests count with single() and isEmpty().
        Download::class.java.getDeclaredField("items").apply { isAccessible = true }.set(Download, null)
    }

    /**
     * Takes the first view in the tree whose text matches exactly; first throws
     * NoSuchElementException when none matches.
     */
    private fun withText(root: View, text: String) = views(root).first { it is TextView && it.text.toString() == text }
    /**
     * Robolectric does not lay out views on its own, so the list is measured and given a 1080 by
     * 4000 frame here; only then does it bind view holders for the rows that fit.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 1080, 4000) }
    /**
     * Returns null for a position the layout did not bind, so the !! fails the test when the row
     * is off the laid-out area or the adapter has fewer items.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Checks that the intent targets the expected activity class before launching it, so a wrong
     * navigation fails here and not later on a missing view.
     */
    private fun <T : Activity> open(cls: Class<T>, i: Intent): T { assertEquals(cls.name, i.component!!.className); return launch(cls, i) }

    /** Home page → 培训计划 → the plan list → the plan's detail. */
    private fun planDetail(): PlanDetailActivity {
        // Launched with an empty intent, as the app's home screen would be.
        val main = launch(MainActivity::class.java, Intent())
        val home = main.findViewById<RecyclerView>(R.id.recycler_view)
        // The entry the test wants is at position 4 or later, so it waits until the adapter has
        // more than 4 items.
        waitUntil("home page") { home.adapter!!.itemCount > 4 }
        // Scrolls to position 4 on each check until a view with the text 培训计划 is present in the
        // window.
        waitUntil("home entries") { home.scrollToPosition(4); views(main.window.decorView).any { it is TextView && it.text == "培训计划" } }
        // Earlier starts are discarded so that the next nextStarted call returns the plan list the
        // click opens.
        shadowOf(app).clearNextStartedActivities()
        // The click handler sits on an IconView ancestor of the label, so the walk climbs parent
        // by parent until it reaches one; first throws if the label has no such ancestor.
        generateSequence(withText(main.window.decorView, "培训计划")) { it.parent as? View }
            .first { it is com.ixdalio.rx.tangrammodule.components.IconView }.performClick()
        val list = open(PlanListActivity::class.java, nextStarted("plan list"))
        // The server data holds exactly one plan; any other count makes this wait time out.
        waitUntil("plans") { list.findViewById<RecyclerView>(R.id.listView).adapter!!.itemCount == 1 }
        val rv = rows(list, R.id.listView)
        assertEquals("2024年度电工继续教育培训", row(rv, 0).findViewById<TextView>(R.id.plan_name).text)
        row(rv, 0).performClick()
        val detail = open(PlanDetailActivity::class.java, nextStarted("plan detail"))
        // planInfo stays null until the plan's details have loaded, and the tests read views that
        // depend on it.
        waitUntil("plan info") { detail.planInfo != null }
        return detail
    }

    private fun courseDetail(): CourseDetailActivity {
        // Signs in as U1, the account whose plan is active and has selected courses.
        signedIn(U1)
        val detail = planDetail()
        // Gives the selected-course tab time to load before its list is laid out.
        settle(300)
        val selected = rows(detail, R.id.listView)
        row(selected, 0).performClick()
        val i = nextStarted("course detail")
        assertEquals(CourseDetailActivity::class.java.name, i.component!!.className)
        // Built through a controller and not through launch, so that courseCtl can pause and
        // resume this activity later.
        courseCtl = Robolectric.buildActivity(CourseDetailActivity::class.java, i).setup()
        val course = courseCtl!!.get()
        // The first course has four chapters; the tests use rows 0 to 2 of them.
        waitUntil("chapters") { course.chapters.size == 4 }
        return course
    }

    /**
     * Set by courseDetail and null until then; only the tests that go through courseDetail use it.
     */
    private var courseCtl: org.robolectric.android.controller.ActivityController<CourseDetailActivity>? = null

    private fun chapterRows(c: CourseDetailActivity) = rows(c, R.id.chapter_list)

    @Test
    fun browsePlansFromHome() {
        signedIn(U1)
        val detail = planDetail()
        val tabs = detail.findViewById<TabLayout>(R.id.tab_layout)
        // Tab order matters: examRow reaches the exam tab as page index 1.
        assertEquals(listOf("已选课程", "考试"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // For U1 the plan is active, so the activation banner is hidden;
        // activatePlanByOrderThenPay shows the opposite case.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.not_activate).visibility)
        settle(300)
        val courses = rows(detail, R.id.listView)
        assertEquals("低压电工作业安全技术", row(courses, 0).findViewById<TextView>(R.id.course_name).text)
        // Tapping the assessment value opens a dialog fragment with the completion rule, found by
        // its tag.
        detail.findViewById<TextView>(R.id.assess_value).performClick()
        settle(200)
        val tips = detail.supportFragmentManager.findFragmentByTag("dialog") as androidx.fragment.app.DialogFragment
        assertTrue(views(tips.dialog!!.window!!.decorView).any { it is TextView && it.text == "完成10学时并通过结业考试即可结业" })
    }

    @Test
    fun addCoursesWithFilterAndSort() {
        signedIn(U1)
        val detail = planDetail()
        detail.findViewById<View>(R.id.add_course_btn).performClick()
        val add = open(UnselectedCourseActivity::class.java, nextStarted("unselected courses"))
        waitUntil("courses") { add.unselectedCourse.size == 2 }
        // The first tap sorts by fee in ascending order, so c2 with fee 0.00 comes first.
        add.findViewById<View>(R.id.price_ll).performClick()          // ascend: 0.00 first
        val refresh = add.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.unselected_course_refresh)
        // Also waits for the refresh spinner to stop, so the ascending result is the one checked
        // and not the list from before the tap.
        waitUntil("ascending fee") { !refresh.isRefreshing && add.unselectedCourse.firstOrNull()?.id == "c2" }
        // A second tap on the same header reverses the order, so c3 with fee 80.00 moves to the
        // top.
        add.findViewById<View>(R.id.price_ll).performClick()          // descend: 80.00 before 0.00
        waitUntil("sorted by fee") { add.unselectedCourse.firstOrNull()?.id == "c3" }
        add.findViewById<View>(R.id.category_ll).performClick()
        settle(200)
        // Neither of the two unselected courses is required, so this filter leaves the list empty
        // and the empty-state layout shows.
        add.findViewById<CheckedTextView>(R.id.filter_required).performClick()
        waitUntil("required only: none left") { add.unselectedCourse.isEmpty() && add.findViewById<View>(R.id.no_data_layout).visibility == View.VISIBLE }
        assertEquals("已无未选课程", add.findViewById<TextView>(R.id.no_data_tv).text)
    }

    @Test
    fun courseDetailProgressKeptLocallyAndSynced() {
        val course = courseDetail()
        val rv = chapterRows(course)
        // Chapter 0 is already completed on the server and chapter 1 has not been started, which
        // is why chapter 1 is the one played here.
        assertEquals(app.getString(R.string.done), row(rv, 0).findViewById<TextView>(R.id.status).text)
        assertEquals(app.getString(R.string.not_learn), row(rv, 1).findViewById<TextView>(R.id.status).text)
        row(rv, 1).performClick()
        val player = nextStarted("player")
        assertEquals(PlanPlayerActivity::class.java.name, player.component!!.className)
        assertEquals("c1s2", player.getStringExtra(PlanPlayerActivity.ARG_CHAPTER_ID))
        // the chapter's slides come with it: the player's keynote button shows the first slide
        val keynote = launch(PlanPlayerActivity::class.java, player).findViewById<TextView>(R.id.media_toolbar_open_keynote)
        assertEquals(View.VISIBLE, keynote.visibility)
        keynote.performClick()
        // Tapping the keynote button loads an HTML page into the one WebView on screen; its data
        // must reference the first slide image of chapter c1s2.
        assertTrue(shadowOf(views(keynote.rootView).filterIsInstance<android.webkit.WebView>().single()).lastLoadDataWithBaseURL.data.contains("/img/ppt/c1s2-1.png"))
        // the player returns 100 s: kept locally, then saved on the server and marked uploaded
        shadowOf(course).receiveResult(player, Activity.RESULT_OK, Intent().putExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, 100))
        // A local row is written first and uploaded becomes true only once the server has accepted
        // the progress.
        waitUntil("uploaded") { local(course, "c1s2")?.uploaded == true }
        assertEquals(100f, local(course, "c1s2")!!.location)
        // The server's progress record for the chapter must hold the same 100 seconds as
        // studyTime.
        assertTrue(store.dump("progress", "sectionId", "c1s2")!!.contains("\"studyTime\":100"))
        // back from the player the list reloads: the chapter is now being learned
        courseCtl!!.pause().resume()
        waitUntil("reloaded") { course.chapters[1].study_progress.status == "incomplete" }
    }

    /**
     * Reads the local progress row for one chapter id from the app's SQLite database; parseOpt
     * gives null when no row matches.
     */
    private fun local(c: Context, chapter: String): LocalProgress? = c.database.use {
        select(LocalProgressTable.TABLE_NAME).whereArgs("${LocalProgressTable.CHAPTER_ID} = {c}", "c" to chapter).parseOpt { LocalProgress(HashMap(it)) }
    }

    /**
     * Makes the given connection type (Wi-Fi or mobile) the connected active network that the
     * download code checks.
     */
    private fun network(type: Int) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    @Test
    fun downloadChapterForOfflinePlay() {
        val course = courseDetail()
        network(ConnectivityManager.TYPE_WIFI)
        // The first tap only adds the chapter to the download list, shown as waiting; a second tap
        // starts it.
        var button = row(chapterRows(course), 1).findViewById<Button>(R.id.load_button)
        button.performClick()                                                   // queued: waiting
        waitUntil("waiting") { row(chapterRows(course), 1).findViewById<TextView>(R.id.load_tv).text == app.getString(R.string.chapter_list_wait_download) }
        // The row is looked up again because the list rebinds after each state change and a held
        // view may be stale.
        row(chapterRows(course), 1).findViewById<Button>(R.id.load_button).performClick()   // start
        waitUntil("downloaded", 20) { row(chapterRows(course), 1).findViewById<TextView>(R.id.load_tv).text == app.getString(R.string.chapter_list_downloaded) }
        button = row(chapterRows(course), 1).findViewById(R.id.load_button)
        assertEquals(View.GONE, button.visibility)
        // Download items are grouped by course name and typed by plan name, so this finds the one
        // entry added for chapter 1.
        val item = Download.getDownloadItemsByGroupAndType("低压电工作业安全技术", "2024年度电工继续教育培训").single()
        // Status 3 is the value a finished download reaches, as downloadStateRules also shows.
        assertEquals(3, item.status)
        // The file on disk must have exactly the length the media service serves for this video.
        assertEquals(32L + 16 * 720, java.io.File(item.location!!).length())
        // After downloading, the chapter's video points at the local file, so the player uses it
        // offline.
        assertTrue(course.chapters[1].video.startsWith("file://"))
    }

    @Test
    fun failedChapterDownloadRetriedFromItsButton() {
        val course = courseDetail()
        network(ConnectivityManager.TYPE_WIFI)
        val label = { row(chapterRows(course), 1).findViewById<TextView>(R.id.load_tv).text.toString() }
        val tap = { row(chapterRows(course), 1).findViewById<Button>(R.id.load_button).performClick() }
        tap()                                                                   // queued
        waitUntil("waiting") { label() == app.getString(R.string.chapter_list_wait_download) }
        // Keeps the store's current data so the original video address can be put back for the
        // retry.
        val saved = store.snapshot()
        // Points the chapter at a video address the media service does not have, so starting the
        // download fails.
        store.restore(saved.replace("video/c1s2.mp4", "video/c1s2-v2.mp4"))      // the media service has no such file for a while
        tap()                                                                   // start: fails
        waitUntil("failed", 20) { label() == app.getString(R.string.chapter_list_download_failed) }
        // A failed download leaves the entry in the list with status -1 and does not remove it.
        assertEquals(-1, Download.getDownloadItemsByGroupAndType("低压电工作业安全技术", "2024年度电工继续教育培训").single().status)
        store.restore(saved)
        // The same button restarts a failed entry; with the original address back, it finishes
        // with status 3.
        tap()                                                                   // retry
        waitUntil("downloaded on retry", 20) { label() == app.getString(R.string.chapter_list_downloaded) }
        assertEquals(3, Download.getDownloadItemsByGroupAndType("低压电工作业安全技术", "2024年度电工继续教育培训").single().status)
    }

    @Test
    fun mobileDataDownloadRefusedWhileSettingOff() {
        val course = courseDetail()
        // Mobile data with the mobile download setting still off, which is its state at the start
        // of the test.
        network(ConnectivityManager.TYPE_MOBILE)
        row(chapterRows(course), 1).findViewById<Button>(R.id.load_button).performClick()
        // The tap is refused with a toast and nothing is added to the download list.
        assertEquals(app.getString(R.string.request_data_not_use3g), ShadowToast.getTextOfLatestToast())
        assertTrue(Download.getDownloadItemsByGroupAndType("低压电工作业安全技术", "2024年度电工继续教育培训").isEmpty())
        // the dialog's confirm turns the setting on and queues the chapter
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Confirming the dialog switches the setting on and queues the chapter in the same step.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main looper so the setting and the queued entry are in place
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(com.ixdalio.rx.utils.PreferenceUtils(app).canUse3gDownload)
        // Status 1 is the waiting state given to an entry that was added but not started.
        assertEquals(1, Download.getDownloadItemsByGroupAndType("低压电工作业安全技术", "2024年度电工继续教育培训").single().status)
    }

    /** The plan's exam tab, its first row. */
    private fun examRow(detail: PlanDetailActivity): View {
        // Page 1 is the 考试 tab, the second tab in the order checked in browsePlansFromHome.
        detail.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        settle(300)
        // The exam list is told apart from the other lists in the window only by its adapter's
        // class name.
        val exam = views(detail.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter?.javaClass?.simpleName == "ExamAdapter" }
        exam.measure(0, 0); exam.layout(0, 0, 1080, 2000)
        return row(exam, 0)
    }

    @Test
    fun openPlanExam() {
        signedIn(U1)
        val exam = examRow(planDetail())
        assertEquals("结业考试", exam.findViewById<TextView>(R.id.exam_name).text)
        // U1 has no exam records yet, so there is no score and all 3 attempts are left.
        assertEquals("成绩：暂无", exam.findViewById<TextView>(R.id.score).text)
        assertEquals("剩余考试次数：3", exam.findViewById<TextView>(R.id.residue_exams).text)
        exam.findViewById<View>(R.id.to_exam).performClick()
        open(ExamExerciseActivity::class.java, nextStarted("exam"))
        // Opening the exam creates a record for exam pe1 on the server, which this wait looks for.
        waitUntil("the exam paper opened on the server") { store.dump("records", "examId", "pe1") != null }
    }

    /** An exam whose attempts are used up shows the best score and why it is closed, and can't be taken. */
    @Test
    fun planExamWithNoAttemptsLeft() {
        val db = JSONObject(store.snapshot())
        // Adds three submitted attempts scored 8, 14 and 11; the row shows the highest, 14, as
        // 14.0, and with the 3 attempts seen in openPlanExam used up, 0 remain.
        for (score in listOf(8, 14, 11)) db.getJSONArray("records").put(JSONObject(mapOf("id" to "pr$score", "login_name" to U1, "examId" to "pe1", "submitted" to true, "score" to score)))
        store.restore(db.toString())
        signedIn(U1)
        val exam = examRow(planDetail())
        assertEquals("成绩：14.0", exam.findViewById<TextView>(R.id.score).text)
        assertEquals(View.VISIBLE, exam.findViewById<View>(R.id.pass_tip).visibility)
        assertEquals("剩余考试次数：0", exam.findViewById<TextView>(R.id.residue_exams).text)
        assertEquals("提示：考试次数已用完", exam.findViewById<TextView>(R.id.exam_tip).text)
        // The exam button is disabled, so the exam can no longer be started from this row.
        assertFalse(exam.findViewById<View>(R.id.to_exam).isEnabled)
    }

    @Test
    fun activatePlanByOrderThenPay() {
        // A second account whose plan is not yet activated, which makes the activation banner
        // show.
        signedIn("zhangsan_gs")
        val detail = planDetail()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.not_activate).visibility)
        assertEquals("激活计划", detail.findViewById<TextView>(R.id.not_activate).text)
        detail.findViewById<View>(R.id.not_activate).performClick()
        // The banner starts the order page for a result with Payment.REQUEST_ORDER, so the detail
        // page can be told later that the plan was paid for.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(Payment.REQUEST_ORDER, started.requestCode)
        val order = open(CreateOrderActivity::class.java, started.intent)
        settle(300)
        order.findViewById<Button>(R.id.payment_order_submit).performClick()
        waitUntil("order created") { order.findViewById<View>(R.id.payment_order_query).visibility == View.VISIBLE }
        // The order id is read from the store so the test can mark exactly this order as paid.
        val id = JSONObject(store.dump("orders", "login_name", "zhangsan_gs")!!).getString("order_id")
        // unpaid: querying leaves the page as it is
        order.findViewById<View>(R.id.payment_order_query).performClick()
        // Gives the unpaid query time to finish before checking that no success fragment was
        // added.
        settle(2500)
        assertNull(order.supportFragmentManager.fragments.firstOrNull { it.javaClass.simpleName == "CreateOrderSuccessFragment" })
        assertTrue(store.markOrderPaid(id))
        order.findViewById<View>(R.id.payment_order_query).performClick()
        waitUntil("success page", 10) { order.findViewById<View?>(R.id.payment_pay_success_view_plan_layout)?.visibility == View.VISIBLE }
        order.findViewById<View>(R.id.payment_pay_success_view_plan).performClick()
        // The order page sets this result code when the success page's view-plan button is tapped;
        // the detail page is then given it by hand, and it reloads the plan as activated.
        assertEquals(176, shadowOf(order).resultCode)
        shadowOf(detail).receiveResult(started.intent, 176, null)
        waitUntil("activated") { detail.planInfo?.status == 1 }
        // my orders list shows the paid order
        com.ixdalio.rx.message.MessageDispatcher.notificationMessage(app, """{"type":"order","id":""}""")
        val orders = open(UserOrderActivity::class.java, nextStarted("orders"))
        waitUntil("orders") { orders.findViewById<ListView>(R.id.payment_order_list).adapter?.count == 1 }
        // The list holds one item, and its text shows the order as paid.
        assertTrue((orders.findViewById<ListView>(R.id.payment_order_list).adapter.getItem(0) as String).contains("已支付"))
    }

    @Test
    fun orderPlanCourseFromUnselectedList() {
        signedIn(U1)
        val detail = planDetail()
        detail.findViewById<View>(R.id.add_course_btn).performClick()
        val add = open(UnselectedCourseActivity::class.java, nextStarted("unselected"))
        waitUntil("courses") { add.unselectedCourse.size == 2 }
        // Each unselected course row has its own order button; row 0 is the first of the two
        // courses.
        row(rows(add, R.id.listView), 0).findViewById<View>(R.id.add_course_btn).performClick()
        val started = shadowOf(add).nextStartedActivityForResult
        // The order page is told by an extra that it is ordering a single course within the plan,
        // not a whole plan.
        assertEquals(CreateOrderActivity.BUSINESS_PLAN_COURSE, started.intent.getStringExtra(CreateOrderActivity.EXTRA_BUSINESS))
        val order = open(CreateOrderActivity::class.java, started.intent)
        settle(300)
        order.findViewById<Button>(R.id.payment_order_submit).performClick()
        waitUntil("order created") { order.findViewById<View>(R.id.payment_order_query).visibility == View.VISIBLE }
        // Submitting creates the order on the server in the unpaid state.
        assertTrue(store.dump("orders", "login_name", U1)!!.contains("\"status\":\"unpaid\""))
    }

    /** The host's ad hook (set by the application) opens the ad's course from the plan list's ad strip. */
    @Test
    fun planListAdOpensItsCourse() {
        signedIn(U1)
        // Sets WelcomeActivity's static adTimestamp to 0 by reflection, and the next line empties
        // AdsUtil.planAd, so the test starts with no plan ads held.
        com.ixdalio.rx.activity.WelcomeActivity::class.java.getDeclaredField("adTimestamp").apply { isAccessible = true }.setLong(null, 0L)
        com.ixdalio.adsmodule.AdsUtil.planAd.clear()
        val ctl = Robolectric.buildActivity(PlanListActivity::class.java).setup()
        waitUntil("plan ads") { com.ixdalio.adsmodule.AdsUtil.planAd.isNotEmpty() }
        // The strip is filled when the list resumes, so pausing and resuming after the ads arrive
        // makes it show them.
        ctl.pause().resume()
        val strip = ctl.get().findViewById<ViewGroup>(R.id.plan_ad_layout)
        assertEquals(1, strip.childCount)
        strip.getChildAt(0).performClick()
        val course = nextStarted("ad course")
        // The ad's click target is a course screen in the host app, opened with the ad's course id
        // c3.
        assertEquals("com.ixdalio.rx.activity.TaoCourseInfoActivity", course.component!!.className)
        assertEquals("c3", course.getStringExtra("course_id"))
    }

    /** Opening a chapter takes the later of the local and the server position; a completed one restarts; a result not past the server's saves nothing. */
    @Test
    fun progressSyncRules() {
        val course = courseDetail()
        // Stores a local position of 200 seconds for chapter c1s3, which has not been uploaded.
        course.database.use { insert(LocalProgressTable.TABLE_NAME, *LocalProgress(1L, "incomplete", 200f, false, "c1", "c1s3", "pl1", U1).map.toVarargArray()) }
        row(chapterRows(course), 2).performClick()
        val third = nextStarted("player")
        // The player starts at 200, the local position, because it is later than the server's; the
        // first-play flag is set as well.
        assertEquals(200, third.getIntExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, -1))
        assertTrue(third.getBooleanExtra(PlanPlayerActivity.ARG_IS_FIRST_PLAY, false))
        row(chapterRows(course), 0).performClick()
        val first = nextStarted("player")
        // Chapter 0 is completed, so it restarts from 0 and is not marked as a first play.
        assertEquals(0, first.getIntExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, -1))
        assertFalse(first.getBooleanExtra(PlanPlayerActivity.ARG_IS_FIRST_PLAY, true))
        // A result of 300 seconds for c1s1 is not past the 600 seconds the server holds, so no
        // local row is written.
        shadowOf(course).receiveResult(first, Activity.RESULT_OK, Intent().putExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, 300))
        settle(300)
        assertNull("server has 600 s", local(course, "c1s1"))
    }

    /** Download states: one entry per address, no address refused, a missing file fails, mobile data needs the setting. */
    @Test
    fun downloadStateRules() {
        // Builds a bare download item with the given title and address, all with the same type and
        // group, so the final check finds both entries.
        val item = { t: String, u: String -> DownloadItem().apply { title = t; type = "计划"; group_title = "课程"; download_url = u } }
        val ok = item("1.1", "https://media.example/video/c1s1.mp4")
        // Adding succeeds and puts the item into the waiting state, 1.
        assertTrue(Download.add(ok))
        assertEquals(1, ok.status)
        // A second item with the same address is refused, even with another title.
        assertFalse(Download.add(item("again", "https://media.example/video/c1s1.mp4")))
        assertFalse(Download.add(item("none", "")))
        network(ConnectivityManager.TYPE_MOBILE)
        // Starting on mobile data with the setting off throws an IOException and leaves the status
        // at 1.
        assertThrows(java.io.IOException::class.java) { Download.start(ok) }
        assertEquals(1, ok.status)
        network(ConnectivityManager.TYPE_WIFI)
        val missing = item("missing", "https://media.example/video/missing.mp4")
        Download.add(missing)
        assertThrows(java.io.IOException::class.java) { Download.start(missing) }
        // A missing file on the media service makes start throw an IOException and sets the status
        // to -1.
        assertEquals(-1, missing.status)
        Download.start(ok)
        // The list keeps the order of adding: the finished item has status 3 and the failed one
        // -1.
        assertEquals(listOf(3, -1), Download.getDownloadItemsByGroupAndType("课程", "计划").map { it.status })
    }

    /** An order needs a way to pay; an activation card needs its number; a card order is created unpaid. */
    @Test
    fun orderValidityRules() {
        signedIn(U1)
        // A plain AppCompatActivity serves as the host that starts the order pages, outside any
        // plan screen.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // This configuration has no course and no card option, and the order page shows the
        // invalid-configuration tip for it.
        Payment.planOrder(host, PlanOrderConfiguration().apply { planId = "pl1"; planName = "计划"; loginName = U1 })
        val bad = launch(CreateOrderActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
        settle(200)
        assertEquals(app.getString(R.string.payment_label_plan_order_config_not_valid), bad.findViewById<TextView>(R.id.payment_tips_text).text.toString())
        Payment.planCourseOrder(host, PlanOrderConfiguration().apply {
            planId = "pl1"; planName = "计划"; loginName = U1; courseId = "c3"; courseName = "养老护理员基础知识"; showActivateCard = true })
        val card = launch(CreateOrderActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
        settle(200)
        // Submitting with the card option and an empty card number is refused with a toast.
        card.findViewById<Button>(R.id.payment_order_submit).performClick()
        assertEquals(app.getString(R.string.payment_label_card_no_empty), ShadowToast.getTextOfLatestToast())
        card.findViewById<EditText>(R.id.payment_order_card_no).setText("CARD-001")
        card.findViewById<Button>(R.id.payment_order_submit).performClick()
        waitUntil("card order") { card.findViewById<View>(R.id.payment_order_query).visibility == View.VISIBLE }
        val order = JSONObject(store.dump("orders", "login_name", U1)!!)
        // The stored order records the card as its way to pay and stays unpaid after creation.
        assertEquals("card", order.getString("pay_type"))
        assertEquals("unpaid", order.getString("status"))
    }

    companion object {
        /**
         * The account used by most tests; orderPlanCourseFromUnselectedList and orderValidityRules
         * look up its orders in the store by this login name.
         */
        const val U1 = "13800000001"
    }
}
