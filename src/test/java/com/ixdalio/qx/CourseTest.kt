/*
 * Exercises the course screens under Robolectric against the StubServer: the home page that
 * Tangram builds from a server layout, the category and search screens, course detail with
 * comments, favourites and applications, the study flow with progress, face checks and section
 * tests, and how the player picks a video. Helpers collect the visible texts of a view tree and
 * wait for a text to appear, build MainActivity on a given tab, and open a course and wait for its
 * pager. Private state (the Tangram engine and click listener, the course model, the video player)
 * is reached by reflection. Server data is changed by editing the store's JSON snapshot and
 * restoring it before any screen opens.
 */
package com.ixdalio.qx

import com.ixdalio.qx.AppTestSupport.signedIn
import com.ixdalio.qx.AppTestSupport.views
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.rx.activity.*
import com.ixdalio.rx.extensions.readFile
import com.ixdalio.rx.fragment.CourseCategoryFragment
import com.ixdalio.rx.fragment.TaoCourseHomeFragment
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.tangrammodule.ClickListener
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.ixdalio.rx.utils.UserManager
import com.google.gson.Gson
import com.ixdalio.planmodulekotlin.activity.PlanListActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseTest : ServerTest() {
    /**
     * The category ads are held in a list on AdsUtil that outlives the test, and
     * categoriesTwoLevelsListSearchAdAndTraining fills it. It is cleared here so that no other
     * test sees those ads.
     */
    @After
    fun tearDown() {
        com.ixdalio.adsmodule.AdsUtil.courseCategoryAd.clear()
    }

    /**
     * Walks the tree depth first. Any view that is not VISIBLE (GONE or INVISIBLE) drops its whole
     * subtree, so a TextView inside a hidden parent is never listed.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Waits for the text to appear. On a timeout the error is thrown again with every visible text
     * listed, so a failure shows what the screen held instead.
     */
    private fun shows(a: Activity, text: String, seconds: Int = 10) = try {
        waitUntil(text, seconds) { texts(a.window.decorView).contains(text) }
    } catch (e: AssertionError) { throw AssertionError("$text not in " + texts(a.window.decorView)) }

    /**
     * Builds MainActivity, selects the given tab and lets that tab's requests land before
     * returning.
     */
    private fun main(tab: Int = 0): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(tab)!!.select()
        settle(300)
        return main
    }

    /**
     * Builds the BusinessModel that the home click listener receives, by letting Gson parse a JSON
     * template. The values are put into the JSON unescaped, so they must contain no quotes.
     */
    private fun cell(action: String, data: String = "", title: String = "") =
        Gson().fromJson("""{"title":"$title","action":"$action","business":{"data":"$data","adsId":""}}""", BusinessModel::class.java)

    @Test
    fun homeRendersServerLayoutCachesItAndRoutesClicks() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // single() fails unless exactly one home fragment is attached. The first wait lasts until
        // the server layout has produced cells on the screen.
        val home = main.supportFragmentManager.fragments.filterIsInstance<TaoCourseHomeFragment>().single()
        waitUntil("home cells") { texts(main.window.decorView).contains("推荐课程") }
        settle(500)
        val shown = texts(main.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("电工作业", "全部分类", "低压电工作业安全技术")))
        // Pausing and resuming the activity is followed by a wait until the cache file holds the
        // layout's text.
        controller.pause().resume()
        waitUntil("the layout cached") { TaoCourseHomeFragment.cacheFileName.readFile(app)?.contains("推荐课程") == true }
        // the last card loads its cells page by page as it scrolls into view
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.scrollToPosition(recycler.adapter!!.itemCount - 1)
        // The engine is read by reflection from the fragment's Tangram holder, so that cards can
        // be looked up by id.
        val engine = home.tangram!!.javaClass.getDeclaredField("engine").apply { isAccessible = true }.get(home.tangram) as com.tmall.wireless.tangram.TangramEngine
        // Each poll scrolls 2000 px further down. The "all" card counts as loaded once it has two
        // cells.
        waitUntil("the loaded card") { recycler.scrollBy(0, 2000); engine.getCardById("all")?.cells?.size == 2 }
        // a "refresh" cell reloads its card from the address it names
        var swap: View? = null
        // Each poll scrolls 300 px back up until the refresh text is on screen. Its parents are
        // then climbed to the Tangram TextView component, which is what receives the click.
        waitUntil("the refresh cell") { recycler.scrollBy(0, -300); swap = views(recycler).firstOrNull { it is TextView && it.text == "换一换" }; swap != null }
        generateSequence(swap) { it.parent as? View }.first { it is com.ixdalio.rx.tangrammodule.components.TextView }.performClick()
        val titles = { engine.getCardById("guess")!!.cells.map { it.optStringParam("title") } }
        waitUntil("the card refreshed") { titles().containsAll(listOf("养老护理员基础知识", "焊接与热切割作业")) }
        // a tab of a scrolling strip loads its cells under the strip and becomes the selected one
        fun tapCell(text: String, cls: Class<*>) {
            var v: View? = null
            recycler.scrollToPosition(0)
            waitUntil(text) { recycler.scrollBy(0, 200); v = views(recycler).firstOrNull { it is TextView && it.text == text }; v != null }
            generateSequence(v) { it.parent as? View }.first { cls.isInstance(it) }.performClick()
        }
        tapCell("全部", com.ixdalio.rx.tangrammodule.components.CornerBackgroundTextView::class.java)
        val tabs = { engine.getCardById("tabs")!!.cells }
        // The first cell of the tabs card is the scrolling strip, and the cells after it are what
        // the selected tab loaded. After the tap, the second strip tab is selected and the first
        // is not.
        waitUntil("the tab switched") { tabs().drop(1).map { it.optStringParam("title") } == listOf("养老护理员基础知识", "焊接与热切割作业") }
        val strip = tabs()[0] as com.tmall.wireless.tangram.structure.cell.LinearScrollCell
        assertEquals(listOf(false, true), strip.cells.map { it.optBoolParam("selected") })
        tapCell("养老护理员基础知识", com.ixdalio.rx.tangrammodule.components.CourseView::class.java)
        assertEquals("c3", nextStarted("the tapped course").getStringExtra("course_id"))
        main.findViewById<View>(R.id.toolbar_action_search).performClick()
        assertEquals(GlobalSearchActivity::class.java.name, nextStarted("search").component!!.className)

        val tangram = home.tangram!!
        // Reads the private click listener and feeds it the cells made by cell(). opens() clears
        // any pending starts first, so the next started intent it returns belongs to this click,
        // or is null when nothing was opened.
        val click = tangram.javaClass.getDeclaredField("clickListener").apply { isAccessible = true }.get(tangram) as ClickListener
        fun opens(action: String, data: String = "") = shadowOf(app).clearNextStartedActivities().let { click.onClick(cell(action, data, "标题")).let { shadowOf(app).nextStartedActivity } }
        assertEquals("c1", opens("course_info", "c1").getStringExtra("course_id"))
        opens("course_categories", "cc11").let {
            assertEquals(CourseListActivity::class.java.name, it.component!!.className); assertEquals("cc11", it.getStringExtra("CategoryId"))
        }
        assertEquals(TopicInfoActivity::class.java.name, opens("topic_info", "tp1").component!!.className)
        assertEquals(MagazineActivity::class.java.name, opens("magazine").component!!.className)
        assertEquals(CourseCategoryActivity::class.java.name, opens("more_categories").component!!.className)
        assertEquals("mod1", opens("more_module_data", "mod1").getStringExtra("ModuleId"))
        // An internal URL opens with login_name added to it. An external URL is handed to an
        // ACTION_VIEW intent.
        assertTrue(opens("internal_url", "https://h5.example/a").getStringExtra("Url")!!.contains("login_name="))
        assertEquals(Intent.ACTION_VIEW, opens("external_url", "https://h5.example/b").action)
        // When signed out, train and order open nothing. After signedIn, train opens
        // PlanListActivity and order opens some screen.
        assertNull("train and orders wait for a login", opens("train"))
        assertNull(opens("order"))
        signedIn("13800000001")
        assertEquals(PlanListActivity::class.java.name, opens("train").component!!.className)
        assertNotNull(opens("order"))
        assertEquals(UserCategoryActivity::class.java.name, opens("userCourseTag").component!!.className)
        // The activity is destroyed first, then the settle lets any replies still on their way
        // land before ServerTest restores the store.
        controller.pause().stop().destroy()
        settle(200)
    }

    @Test
    fun cornerTabWithoutASelectedColourShowsItsTextColour() {
        // Removes the selectedTextColor entry from the snapshot text, so the selected tab gets no
        // colour of its own and must show #333333.
        store.restore(store.snapshot().replace(",\"selectedTextColor\":\"#FFFFFF\"", ""))
        val recycler = main().findViewById<RecyclerView>(R.id.recycler_view)
        var tab: TextView? = null
        waitUntil("the tab strip") { recycler.scrollBy(0, 200); tab = views(recycler).firstOrNull { it is TextView && it.text == "全部" } as TextView?; tab != null }
        assertEquals(android.graphics.Color.parseColor("#333333"), tab!!.currentTextColor)
    }

    @Test
    fun categoriesTwoLevelsListSearchAdAndTraining() {
        signedIn("13800000001")
        // The private static adTimestamp is set to zero by reflection before getAdByNet is called.
        // The test then waits for that call to fill courseCategoryAd.
        WelcomeActivity::class.java.getDeclaredField("adTimestamp").apply { isAccessible = true }.setLong(null, 0L)
        WelcomeActivity.getAdByNet(app)
        waitUntil("category ads") { com.ixdalio.adsmodule.AdsUtil.courseCategoryAd.isNotEmpty() }
        val main = main(1)
        waitUntil("categories") { texts(main.window.decorView).containsAll(listOf("安全生产", "电工作业")) }
        val lists = main.findViewById<RecyclerView>(R.id.course_category_list)
        // The category ad is visible, and tapping it opens course p1.
        main.findViewById<View>(R.id.course_category_ad).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals("p1", nextStarted("ad course").getStringExtra("course_id"))
        // Tapping the second top-level category fills the sub list. Sub item 0 opens a course list
        // for cc21, and sub item 2 opens the training plans.
        lists.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle(100)
        assertTrue(texts(main.window.decorView).contains("养老护理"))
        val sub = main.findViewById<RecyclerView>(R.id.course_category_sub_list)
        sub.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The course-list intent is taken before the next tap. nextStarted removes intents from
        // the queue in order, so the plans intent comes after it.
        val listIntent = nextStarted("course list")
        sub.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("the training entry", PlanListActivity::class.java.name, nextStarted("plans").component!!.className)
        assertEquals("cc21", listIntent.getStringExtra("CategoryId"))
        val list = launch(CourseListActivity::class.java, listIntent)
        waitUntil("courses of the category") { texts(list.window.decorView).contains("养老护理员基础知识") }

        main.findViewById<View>(R.id.toolbar_action_search).performClick()
        val search = launch(CourseSearchActivity::class.java, nextStarted("course search"))
        search.findViewById<android.widget.EditText>(R.id.course_search_et).setText("焊接")
        search.findViewById<View>(R.id.course_search_btn).performClick()
        // The search term must return the welding course and leave out the course that only
        // matches other categories.
        waitUntil("search results") { texts(search.window.decorView).contains("焊接与热切割作业") }
        assertFalse(texts(search.window.decorView).contains("养老护理员基础知识"))
    }

    /**
     * Opens the course and waits for its pager adapter. The settle then lets the detail requests
     * finish.
     */
    private fun course(id: String): TaoCourseInfoActivity {
        val a = launch(TaoCourseInfoActivity::class.java, Intent(app, TaoCourseInfoActivity::class.java).putExtra("course_id", id))
        waitUntil("course $id") { a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager).adapter != null }
        settle(300)
        return a
    }
    private fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun courseDetailChaptersCommentsFavourApplyAndPackage() {
        signedIn("13800000001")
        val a = course("c1")
        val shown = texts(a.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("简介", "目录")))
        shows(a, "触电急救这一节很实用。")
        // The badge must count every comment, 2 here, and return to 2 after the comment posted
        // below is deleted.
        assertTrue("the badge counts all comments", texts(a.window.decorView).contains("评论(2)"))
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        settle(300)
        assertTrue(texts(a.window.decorView).contains("1.2 欧姆定律"))

        // The favourite menu item must create a favors record for c1 in the store.
        shadowOf(a).clickMenuItem(R.id.favar)
        waitUntil("favoured") { store.dump("favors", "business_id", "c1") != null }
        a.findViewById<View>(R.id.comment_tool_layout).performClick()
        val field = a.findViewById<android.widget.EditText>(R.id.comment_text)
        // A comment made only of spaces is refused with an error on the field, and only the real
        // text is stored.
        field.setText("  ")
        a.findViewById<View>(R.id.comment_btn).performClick()
        assertEquals("评论内容不能为空", field.error.toString())
        field.setText("很好的课程")
        a.findViewById<View>(R.id.comment_btn).performClick()
        waitUntil("comment stored") { store.dump("comments", "content", "很好的课程") != null }
        shows(a, "很好的课程")
        // findViewById returns the first delete_ll in the tree. The test expects that to belong to
        // the comment just posted.
        a.window.decorView.findViewById<View>(R.id.delete_ll).performClick()
        waitUntil("own comment deleted") { store.dump("comments", "content", "很好的课程") == null }
        shows(a, "评论(2)")

        val c2 = course("c2")
        // Course c2 first offers to apply. Applying stores an application and changes the button
        // text, and the dialog shown is then dismissed.
        val buy = c2.findViewById<android.widget.Button>(R.id.buy_button)
        assertEquals(c2.getText(R.string.apply), buy.text)
        buy.performClick()
        waitUntil("applied") { buy.text == c2.getText(R.string.un_done_apply) }
        assertNotNull(store.dump("applications", "goodsId", "c2"))
        latestDialog().dismiss()
        // Tapping the button again opens a dialog. Its negative button withdraws the application,
        // and the button text goes back to apply.
        buy.performClick()
        latestDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("undone") { buy.text == c2.getText(R.string.apply) }

        val p1 = course("p1")
        p1.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        settle(300)
        val pkg = texts(p1.window.decorView)
        assertTrue(pkg.toString(), pkg.contains("焊接与热切割作业"))
        // The package p1 lists the courses it contains on tab 1. No study-progress line is shown,
        // because the user has not bought it.
        assertFalse("not bought: no study progress", pkg.any { it.startsWith("学习进度") })
    }

    /** Adds comments (login, content, time) on c1, opens it signed in and scrolls its list on to the second page of [rows] rows. */
    private fun commentsOnSecondPage(rows: Int, added: List<Triple<String, String, String>>): Pair<TaoCourseInfoActivity, RecyclerView> {
        // The comments are appended to the "comments" array of the parsed snapshot, each with an
        // id x0, x1 and so on, and the store is restored from the result before signing in.
        val all = com.google.gson.JsonParser.parseString(store.snapshot()).asJsonObject
        added.forEachIndexed { i, (login, content, time) -> all.getAsJsonArray("comments").add(Gson().toJsonTree(mapOf("id" to "x$i",
            "business_id" to "c1", "type" to "course", "login_name" to login, "content" to content, "create_time" to time))) }
        store.restore(all.toString())
        signedIn("13800000001")
        val a = course("c1")
        val rv = a.supportFragmentManager.fragments.first { it is com.ixdalio.rx.fragment.TaoCourseDescFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 12 adapter items. A smooth scroll to item 11 makes the list load
        // the next page, and the wait lasts until the count reaches rows.
        waitUntil("first page") { rv.adapter!!.itemCount == 12 }
        rv.smoothScrollToPosition(11)
        waitUntil("second page") { rv.adapter!!.itemCount == rows }
        return a to rv
    }

    @Test
    fun commentPostedWithTheSecondPageShownReloadsTheFirst() {
        // Ten comments dated 2024-01-01 to 2024-01-10 are added, the "%02d" giving for example
        // 2024-01-05. After posting, the list must drop back to the 12-item first page with the
        // new comment at the top.
        val (a, rv) = commentsOnSecondPage(15, (1..10).map { Triple("13800000002", "第${it}条", "2024-01-%02d 08:00:00".format(it)) })
        rv.scrollToPosition(14)
        shows(a, "第1条")
        a.findViewById<View>(R.id.comment_tool_layout).performClick()
        a.findViewById<android.widget.EditText>(R.id.comment_text).setText("很好的课程")
        a.findViewById<View>(R.id.comment_btn).performClick()
        waitUntil("first page again") { rv.adapter!!.itemCount == 12 }
        rv.scrollToPosition(0)
        shows(a, "很好的课程")
    }

    @Test
    fun deletingTheLastCommentOfAFullListDropsTheEndMarkerInStep() {
        val (a, rv) = commentsOnSecondPage(14, (1..8).map { Triple("13800000002", "第${it}条", "2024-04-0$it 08:00:00") } +
            Triple("13800000001", "我的旧评论", "2023-01-01 08:00:00"))     // eleven comments and the end marker
        rv.scrollToPosition(13)
        shows(a, "我的旧评论")
        var row = views(rv).first { it is TextView && it.text.toString() == "我的旧评论" }
        while (row.parent != rv) row = row.parent as View
        row.findViewById<View>(R.id.delete_ll).performClick()     // ten comments left: a full page, no end marker
        waitUntil("deleted") { store.dump("comments", "content", "我的旧评论") == null }
        settle(300)
        // After the delete, the end-marker row must be gone from the screen.
        assertFalse(texts(a.window.decorView).contains("~~~~我是有底线的~~~~"))
    }

    @Test
    fun studyingFollowsTheSequenceSubmitsAndSavesProgress() {
        signedIn("13800000001")
        // what the device's decoder would read from the files
        mapOf("c1s2" to 720, "c1s3" to 540).forEach { (id, sec) -> org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
            org.robolectric.shadows.util.DataSource.toDataSource("https://media.example/video/$id.mp4", HashMap()),
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, (sec * 1000).toString()) }
        val controller = Robolectric.buildActivity(TaoCourseInfoActivity::class.java,
            Intent(app, TaoCourseInfoActivity::class.java).putExtra("course_id", "c1")).setup()
        val a = controller.get()
        waitUntil("course") { a.findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager).adapter != null }
        val model = a.javaClass.getDeclaredField("course").apply { isAccessible = true }.get(a) as com.ixdalio.rx.network.course.CourseInfoModel.CourseModel
        val ch = model.chapters!!
        // Section 0 of the second chapter is out of order, so it is refused with a dialog. The
        // second section of the first chapter then plays instead.
        a.onListFragmentInteraction(ch[1], ch[1].sections!![0], 2)
        assertEquals(a.getString(R.string.please_study_sequentially), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog().dismiss()
        a.onListFragmentInteraction(ch[0], ch[0].sections!![1], 1)
        // Advances the clock 35 s into playback. The wait lasts until the server's progress record
        // for c1s2 holds a position.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(35))
        waitUntil("study status submitted", 30) { store.dump("progress", "sectionId", "c1s2")?.contains("position") == true }
        // the checkpoint at 60 s stops the video for a face check; a passed check plays on
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        waitUntil("face prompt") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The face check is started for result. Answering it with RESULT_OK lets the video go on.
        val face = shadowOf(a).let { sa -> var f: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            waitUntil("face check started") { f = sa.nextStartedActivityForResult; f != null }; f!! }
        assertEquals(com.ixdalio.rx.face.BdFaceLivenessActivity::class.java.name, face.intent.component!!.className)
        shadowOf(a).receiveResult(face.intent, Activity.RESULT_OK, Intent())
        settle(200)
        // Reads the studyTime of a section from the server's progress record. Pausing must save at
        // least the 60 s reached, on the server and in the local database.
        fun studied(section: String) = com.google.gson.JsonParser.parseString(store.dump("progress", "sectionId", section)).asJsonObject["studyTime"].asInt
        controller.pause()
        waitUntil("progress saved on pause") { studied("c1s2") >= 60 }
        assertNotNull(com.ixdalio.rx.helper.RxDbHelp.getHelper(app).getCourseRecordByCourseIdChapterIdSectionId("c1", "c1ch1", "c1s2", ""))
        controller.resume()
        a.findViewById<com.ixdalio.mediakit.ui.widget.CourseVideoView>(R.id.video_view).goOnPlay() // the user taps play
        // the section's end opens its test page; a passed test (9003) moves on to the next section
        fun web(what: String): org.robolectric.shadows.ShadowActivity.IntentForResult {
            var f: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
            waitUntil(what, 20) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); f = shadowOf(a).nextStartedActivityForResult; f != null }
            assertEquals(WebActivity::class.java.name, f!!.intent.component!!.className)
            return f!!
        }
        val test = web("section test")
        assertTrue(test.intent.getStringExtra("Url")!!.contains("/unitTest/"))
        shadowOf(a).receiveResult(test.intent, Activity.RESULT_OK, Intent().putExtra("TEST_RESULT", 9003))
        // A passed section test makes the tip announce the next section. The next start for result
        // is an in-video question page with request code 9001.
        assertEquals("即将播放下一章节", a.findViewById<TextView>(R.id.tip_text).text.toString())
        val question = web("in-video question")
        assertTrue(question.intent.getStringExtra("Url")!!.contains("/classTest/"))
        assertEquals(9001, question.requestCode)
        shadowOf(a).receiveResult(question.intent, Activity.RESULT_OK, null)
    }

    /**
     * Climbs by reflection from SuperVideoPlayer to its private delegate and then to that
     * delegate's TXVodPlayer, whose playUrl shows which video is loaded.
     */
    private fun player(a: TaoCourseInfoActivity): com.tencent.rtmp.TXVodPlayer {
        val v = a.findViewById<com.ixdalio.mediakit.play.video.view.SuperVideoPlayer>(R.id.video_view)
        val delegate = com.ixdalio.mediakit.play.video.view.SuperVideoPlayer::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(v)!!
        return delegate.javaClass.getDeclaredField("mTxPlayer").apply { isAccessible = true }.get(delegate) as com.tencent.rtmp.TXVodPlayer
    }

    @Test
    fun savedRecordOfASectionNoLongerListedStartsTheFirstSection() {
        signedIn("13800000001")
        // the last study record names a section the course no longer has
        com.ixdalio.rx.helper.RxDbHelp.getHelper(app).save(com.ixdalio.rx.entity.CourseRecord().apply {
            courseId = "c1"; packageId = ""; chapterId = "c1ch1"; sectionId = "c1s9"; playPosition = 30f
            create_time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(java.util.Date())
        })
        val a = course("c1")
        a.findViewById<View>(R.id.cover_layout).performClick()
        waitUntil("the first section plays") { player(a).playUrl == "https://media.example/video/c1s1.mp4" }
        assertEquals(View.GONE, a.findViewById<View>(R.id.cover_layout).visibility)
    }

    @Test
    fun unapprovedUserGoesOnFromThePreviewToTheNextFreeSection() {
        val preview = "https://media.example/video/c2-preview.mp4"
        // Gives c2 a 5000 ms preview in the snapshot. Six seconds of clock take playback past its
        // end, after which the free section c2s1 must be loaded.
        val db = com.google.gson.JsonParser.parseString(store.snapshot()).asJsonObject
        db.getAsJsonArray("courses").map { it.asJsonObject }.first { it["id"].asString == "c2" }.addProperty("preview", preview)
        store.restore(db.toString())
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(preview, HashMap()),
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        signedIn("13800000001")
        val a = course("c2")
        a.findViewById<View>(R.id.cover_layout).performClick()
        assertEquals(preview, player(a).playUrl)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        waitUntil("the free section plays after the preview") { player(a).playUrl == "https://media.example/video/c2s1.mp4" }
    }

    @Test
    fun myCoursesFavouritesAndApplications() {
        signedIn("13800000001")
        val mine = launch(MyCourseActivity::class.java, Intent(app, MyCourseActivity::class.java))
        waitUntil("my courses") { texts(mine.window.decorView).contains("低压电工作业安全技术") }
        val favor = launch(MyFavorActivity::class.java, Intent(app, MyFavorActivity::class.java))
        waitUntil("favourite courses") { texts(favor.window.decorView).contains("养老护理员基础知识") }
        favor.findViewById<TabLayout>(R.id.my_favor_tabs).getTabAt(1)!!.select()
        shows(favor, "触电急救这一节很实用。")

        UserManager.clearUser(app)
        signedIn("13800000002")
        val apply = launch(MyApplyActivity::class.java, Intent(app, MyApplyActivity::class.java))
        shows(apply, "焊接与热切割作业")
        val list = apply.findViewById<RecyclerView>(R.id.myApplyRecyclerView)
        val filter = apply.findViewById<android.widget.Spinner>(R.id.myApplyStatusSpinner)
        // Sets the spinner and settles. If the position took, it then calls the item listener
        // itself for that position, so the filter is applied without depending on the spinner
        // dispatching the change.
        fun choose(i: Int) { filter.setSelection(i); settle(300); if (filter.selectedItemPosition == i) filter.onItemSelectedListener!!.onItemSelected(filter, filter.selectedView, i, i.toLong()) }
        choose(1)
        waitUntil("none waiting") { apply.findViewById<View>(R.id.myApplyEmptyDataImageView).visibility == View.VISIBLE }
        choose(2)
        shows(apply, "焊接与热切割作业")
        // The second filter lists the refused application. Its audit button shows the refusal
        // reason in a dialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemMyApplyInfoAuditButton).performClick()
        settle(200)
        assertTrue(texts(latestDialog().window!!.decorView).contains("资料不全，请补充证件照片"))
    }

    @Test
    fun applyStatesGateTheButtonAndTheVideos() {
        signedIn("13800000002")
        val refused = course("c2")
        val buy = refused.findViewById<android.widget.Button>(R.id.buy_button)
        // For this user c2 is refused. The button shows the audit result and opens the reason,
        // section 1 is blocked with a notice, and section 0, being free, still plays.
        assertEquals(refused.getText(R.string.audit_result), buy.text)
        buy.performClick()
        assertTrue(texts(latestDialog().window!!.decorView).contains("资料不全，请补充证件照片"))
        latestDialog().dismiss()
        val model = refused.javaClass.getDeclaredField("course").apply { isAccessible = true }.get(refused) as com.ixdalio.rx.network.course.CourseInfoModel.CourseModel
        val chapter = model.chapters!![0]
        refused.onListFragmentInteraction(chapter, chapter.sections!![1], 1)
        assertEquals(refused.getString(R.string.audit_not_pass_tips), latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog().dismiss()
        refused.onListFragmentInteraction(chapter, chapter.sections!![0], 0)
        assertEquals("a free section plays", View.GONE, refused.findViewById<View>(R.id.cover_layout).visibility)

        UserManager.clearUser(app)
        signedIn("13800000001")
        val applying = course("c2")
        applying.findViewById<View>(R.id.buy_button).performClick()
        // A new application by 13800000001 is approved directly in the store. Reopening c2 must
        // then hide the buy button.
        waitUntil("applied") { store.dump("applications", "login_name", "13800000001") != null }
        assertTrue(store.auditApplication("13800000001", "c2", true, ""))
        val approved = course("c2")
        assertEquals(View.GONE, approved.findViewById<View>(R.id.buy_button).visibility)
    }
}
