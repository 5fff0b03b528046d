/*
 * Robolectric tests that drive the app's screens end to end against a local HTTP server and its
 * store, covering the document list, reader and downloads, message center, push payload routing,
 * scanning with face verification, the crash handler, web and agreement pages, and app update.
 * Most tests log in, start an activity with Robolectric or launch, act on views found by their
 * visible text, and then read the next started intent to follow navigation. Network results arrive
 * asynchronously, so each check on the screen goes through waitUntil. tearDown resets the latest
 * build, the server selection and the static Download fields, so one test's state does not carry
 * into the next.
 */
package com.ixdalio.qx

import com.ixdalio.qx.AppTestSupport.views
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.qx.download.Download
import com.ixdalio.rx.activity.DocumentListActivity
import com.ixdalio.rx.activity.DocumentReaderActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.ProcotolActivity
import com.ixdalio.rx.activity.RegisterActivity
import com.ixdalio.rx.activity.SettingActivity
import com.ixdalio.rx.activity.TaoCourseInfoActivity
import com.ixdalio.rx.activity.TopicInfoActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.message.MessageCenterActivity
import com.ixdalio.rx.message.MessageDetailActivity
import com.ixdalio.rx.message.MessageDispatcher
import com.ixdalio.rx.message.MessageListActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.push.PushSetting
import com.ixdalio.rx.utils.DirUtils
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.x5.X5
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import com.baidu.android.pushservice.PushManager

/**
 * After each test, tearDown undoes changes that outlive a single activity: the store's latest
 * build, the server choice and the static download list.
 */
@RunWith(RobolectricTestRunner::class)
class DocumentsMessagesTest : ServerTest() {
    @After
    fun tearDown() {
        // updateDownloadsTheApkNotifiesAndInstalls raises the latest build to 1008 to trigger the
        // update dialog, so it is set back to 1007 here; otherwise later tests that open
        // WelcomeActivity would get that dialog.
        store.setLatestBuild(1007, 1000)
        useServer()
        // the download list is process-wide: each test starts with none
        listOf("items", "current").forEach { Download::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null) }
    }

    /**
     * Builds a UserInfoModel from JSON with Gson and stores it through UserManager.setUser. Only
     * login_name and id vary; mobile stays fixed. For example, login("zhangsan_gs", "u3") makes
     * the rule page URL end in login_name=zhangsan_gs, while the default login gives
     * login_name=13800000001.
     */
    private fun login(name: String = "13800000001", id: String = "u1") = UserManager.setUser(app, Gson().fromJson(
        """{"login_name":"$name","id":"$id","mobile":"13800000001","is_mobile_valid":true,"nick_name":"张三"}""",
        UserModel.UserInfoModel::class.java))

    /**
     * Returns the first TextView under root whose text equals t exactly and which isShown, meaning
     * it and every ancestor are visible. Rows hidden after a category change therefore stop
     * matching. It returns null when nothing matches, which is why callers poll it inside
     * waitUntil.
     */
    private fun text(root: View, t: String) = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == t }
    private fun Activity.text(t: String) = text(window.decorView, t)
    /**
     * Climbs from a view to the child whose parent is a RecyclerView or ListView, so clicks land
     * on the row's own listener. If no such list is above the view, the climb reaches a parent
     * that is not a View and the cast throws.
     */
    private fun row(v: View): View = if (v.parent is RecyclerView || v.parent is ListView) v else row(v.parent as View)
    /**
     * Looks only in the most recent dialog; gives null when no dialog has been shown.
     */
    private fun dialogText(t: String) = ShadowDialog.getLatestDialog()?.window?.decorView?.let { text(it, t) }
    /**
     * Text of the most recent toast, or null if none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The page a WebView was given, fetched from the stand-in as the app's network would reach it. */
    private fun served(url: String): String {
        // The server's own URL gives the scheme-independent host and port that every page address
        // is rewritten to.
        val target = HttpUrl.get(AppTestSupport.server.url())
        // Drops the fragment and keeps the path and query. For example, a class page URL ending in
        // "#/m/classList/u1/13800000001/" is requested without that part, because a fragment never
        // reaches a server.
        val u = HttpUrl.get(url.substringBefore('#')).newBuilder().scheme("http").host(target.host()).port(target.port()).build()
        // use closes the response even when the status assertion fails.
        OkHttpClient().newCall(Request.Builder().url(u).build()).execute().use {
            // The page URL serves as the assertion message, so a non-200 status names the page
            // that failed.
            assertEquals("page $url", 200, it.code())
            return it.body()!!.string()
        }
    }

    /**
     * Last URL passed to loadUrl on the activity's web_view, as recorded by the WebView shadow;
     * null if none was loaded.
     */
    private fun loaded(a: Activity) = shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl

    /**
     * Opens MainActivity and selects tab index 3, the tab the tests use for the user page with its
     * document columns and message and class entries.
     */
    private fun meTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)!!.select()
        // Drains every intent already started, so later nextStarted and started calls see only
        // starts caused by the test's own clicks.
        while (shadowOf(app).nextStartedActivity != null) Unit   // the category chooser MainActivity may open
        return main
    }

    /**
     * Grants the permission in the shadow application first, so the activity's permission check
     * passes. Then it calls onRequestPermissionsResult with request code 0, as if the system
     * dialog had answered.
     */
    private fun grantStorage(a: Activity) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(0, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    /**
     * Launches the list and waits for one known document title. This assumes that title is present
     * in the first load for the given intent; all callers pass type "paper".
     */
    private fun documents(intent: Intent): DocumentListActivity {
        val list = launch(DocumentListActivity::class.java, intent)
        waitUntil("documents") { list.text("低压电工安全操作规程") != null }
        return list
    }

    /** The reader for a document, opened by tapping its row in the list the "Me" tab leads to. */
    private fun reader(name: String, type: String = "paper"): DocumentReaderActivity {
        // Opens the "paper" list (or another type), clicks the row with the given title, and
        // launches the reader from the intent that click started. Each call creates a new list and
        // reader, so a second call sees any file downloaded by the first.
        val list = documents(Intent(app, DocumentListActivity::class.java).putExtra("type", type))
        waitUntil("row") { list.text(name) != null }
        row(list.text(name)!!).performClick()
        return launch(DocumentReaderActivity::class.java, nextStarted("reader"))
    }

    /**
     * Follows a document column from the Me tab into the list, then switches the column tab, picks
     * a category, and takes one document through the whole download flow on a mobile network.
     */
    @Test
    fun documentsFromMeTabByColumnTabsCategoryAndDownload() {
        login()
        val main = meTab()
        val rv = main.supportFragmentManager.fragments.first { it is com.ixdalio.rx.fragment.UserFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The columns load asynchronously; at least three adapter items must exist before
        // scrolling to the last one.
        waitUntil("document columns") { rv.adapter!!.itemCount >= 3 }
        // Column rows sit at the end of the list and are bound only once scrolled into view.
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("column rows") { main.text("试卷文档") != null }
        row(main.text("试卷文档")!!).performClick()
        val intent = nextStarted("document list")
        assertEquals("col1", intent.getStringExtra("column_id"))
        assertEquals("paper", intent.getStringExtra("type"))
        val list = documents(intent)
        // The list opened for col1 must not show the other column's label.
        assertNull("only the chosen column", list.text("考点文档"))
        assertNotNull(list.text("安全生产法（摘要）"))

        // Tab index 1 shows the other column's documents; the first column's label then
        // disappears.
        list.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitUntil("point tab") { list.text("考点文档") != null && list.text("老年人生活照料要点") != null }
        assertNull(list.text("试卷文档"))

        list.findViewById<TextView>(R.id.toolbar_title).performClick()
        waitUntil("category panel") { list.text("操作规程") != null }
        (list.text("操作规程")!!.parent as View).performClick()
        // Choosing a category hides the panel and filters the rows, so a title outside the
        // category stops being shown.
        waitUntil("category chosen") { list.findViewById<View>(R.id.category_ll).visibility == View.GONE && list.text("老年人生活照料要点") == null }
        assertEquals("操作规程", list.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // download on a mobile network: opt in, storage permission, then waiting, then the file
        val download = { row(list.text("低压电工安全操作规程")!!).findViewById<View>(R.id.download_ll).performClick() }
        // First click: no mobile-download consent yet, so a dialog asks for it.
        download()
        // Committing saves canUse3gDownload and then asks for storage, which the next two asserts
        // check.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_commit_button).performClick()
        assertTrue(PreferenceUtils(app).canUse3gDownload)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(list).lastRequestedPermission.requestedPermissions[0])
        grantStorage(list)
        // With consent and permission, the click queues the document and the row shows the waiting
        // label.
        download()
        waitUntil("waiting") { list.text(list.getString(R.string.chapter_list_wait_download)) != null }
        // Clicking a waiting row starts the transfer; the row shows the open label once it
        // finishes.
        download()
        waitUntil("downloaded") { list.text("打开") != null }
        val item = Download.getDocumentDownloadItemById("d1")!!
        // The downloaded file's size must equal the total_size recorded on the item.
        assertEquals(File(item.location).length(), item.total_size)
        // On a finished download, the click opens the reader instead of downloading. The intent
        // carries d1 with columnId col2, the column the tab switch selected, not the col1 the list
        // was opened with.
        download()
        val open = nextStarted("reader")
        assertEquals("d1", open.getStringExtra("id"))
        assertEquals("col2", open.getStringExtra("columnId"))
    }

    /**
     * Reads a document, votes, shares, downloads it from the reader, copies its address, and saves
     * it to the phone, then reopens it and checks that the local file is read.
     */
    @Test
    fun readVoteShareDownloadAndCopy() {
        login()
        var reader = reader("安全生产法（摘要）")
        waitUntil("coins") { reader.findViewById<TextView>(R.id.coin_tv).text == "X 5" }
        val tv = reader.findViewById<TextView>(com.ixdalio.rx.x5.R.id.tv)
        // The reader fetches the document through X5's cache. The text shown on screen must equal
        // the cached file's contents, and the separate tv view stays hidden.
        waitUntil("fetched for the reader") { X5.getCacheFile(AppTestSupport.server.url() + "/files/law.txt") != null }
        waitUntil("document shown") { reader.text(X5.getCacheFile(AppTestSupport.server.url() + "/files/law.txt")!!.readText()) != null }
        assertEquals(View.GONE, tv.visibility)

        settle(1200)
        reader.window.decorView.findViewById<View>(R.id.zan_im).performClick()
        // Voting raises the count shown under zan_count to 3.
        waitUntil("voted") { reader.window.decorView.findViewById<TextView>(R.id.zan_count).text == "3" }

        grantStorage(reader)
        // Share is offered through a list dialog; item 0 leads to a chooser whose wrapped intent
        // carries the title on the first line and the link after the first newline.
        reader.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(R.id.share))
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(0) }
        val chooser = nextStarted("share sheet")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The link is fetched from the server; the page must name the document.
        assertTrue(served(text.substringAfter('\n')).contains("安全生产法（摘要）"))
        assertEquals("分享成功", toast())

        // Consent is saved directly here, so the first click queues without a dialog. The first
        // click leads to the waiting label, the second to the finished label, and then the bottom
        // bar is hidden.
        PreferenceUtils(app).saveCanUse3gDownload(true)
        reader.findViewById<TextView>(R.id.to_download).performClick()
        waitUntil("waiting") { reader.findViewById<TextView>(R.id.to_download).text == "等待下载" }
        val bar = (reader.findViewById<View>(R.id.ll_bottom).background as android.graphics.drawable.ColorDrawable).color
        // Compares the bar's ColorDrawable color with the label's current text color; equal values
        // would make the waiting label invisible.
        assertTrue("label readable on its bar", bar != reader.findViewById<TextView>(R.id.to_download).currentTextColor)
        reader.findViewById<TextView>(R.id.to_download).performClick()
        waitUntil("downloaded") { reader.findViewById<TextView>(R.id.to_download).text == "下载完成" }
        assertEquals(View.GONE, reader.findViewById<View>(R.id.ll_bottom).visibility)
        // The fab's dialog offers print_layout, which puts the document address on the clipboard,
        // and copy_to_phone, which saves the file and reports its location in a toast.
        reader.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.print_layout).performClick()
        assertTrue((app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.endsWith("/files/law.txt"))
        reader.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.copy_to_phone).performClick()
        assertEquals("文件已保存,存储位置：手机存储-Download-融学", toast())

        // opened again, the downloaded file is read locally
        reader = reader("安全生产法（摘要）")
        // Reopened after the download, the reader's path is the downloaded item's location, and no
        // download bar is shown.
        assertEquals(Download.getDocumentDownloadItemById("d2")!!.location, reader.path)
        assertEquals(View.GONE, reader.findViewById<View>(R.id.ll_bottom).visibility)
    }

    /**
     * Walks the message center: category counts, a category's list, opening a message that links
     * to a course, marking it read, the count update, and the detail screen opened both from a
     * list item and by ID.
     */
    @Test
    fun messageCategoriesListReadAndDetail() {
        login()
        val main = meTab()
        waitUntil("me page") { main.findViewById<View>(R.id.message_layout) != null }
        main.findViewById<View>(R.id.message_layout).performClick()
        val center = launch(MessageCenterActivity::class.java, nextStarted("message center"))
        val lv = center.findViewById<ListView>(R.id.message_lv)
        waitUntil("categories") { lv.adapter.count == 3 && center.text("系统通知") != null }
        // Reads a category row's unread badge by finding the row that holds the category title.
        val countOf = { t: String -> row(center.text(t)!!).findViewById<TextView>(R.id.message_item_new_count_tv).text.toString() }
        assertEquals("2", countOf("系统通知"))
        // The position is looked up by the model's type, so the test does not depend on the order
        // the server returns the categories in.
        val pos = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as com.ixdalio.rx.network.message.MessageCategoryModel).type == "notification_msg" }
        lv.performItemClick(lv.getChildAt(pos), pos, 0)
        // The center starts the list for a result; its TITLE extra is the category title.
        val listIntent = shadowOf(center).nextStartedActivityForResult.intent
        assertEquals("系统通知", listIntent.getStringExtra("TITLE"))
        val list = launch(MessageListActivity::class.java, listIntent)
        val mlv = list.findViewById<ListView>(R.id.message_list_lv)
        waitUntil("messages") { mlv.adapter?.count == 2 }
        // m1 is located by messageId for the same reason: the list order is not fixed.
        val m1 = (0 until 2).first { (mlv.adapter.getItem(it) as com.ixdalio.rx.network.message.MessageModel).messageId == "m1" }
        mlv.performItemClick(mlv.getChildAt(m1), m1, 0)
        // m1 links to a course, so clicking it opens TaoCourseInfoActivity with course_id c1
        // instead of a detail screen.
        val course = nextStarted("course")
        assertEquals(TaoCourseInfoActivity::class.java.name, course.component!!.className)
        assertEquals("c1", course.getStringExtra("course_id"))
        waitUntil("marked read") { (mlv.adapter.getItem(m1) as com.ixdalio.rx.network.message.MessageModel).isRead }
        // Reading a message sets RESULT_OK on the list. Handing that result back to the center
        // makes it reload, and the badge drops from 2 to 1.
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(center).receiveResult(listIntent, Activity.RESULT_OK, null)
        waitUntil("count updated") { countOf("系统通知") == "1" }

        val plan = launch(MessageListActivity::class.java, Intent(app, MessageListActivity::class.java).putExtra("TITLE", "培训通知").putExtra("TYPE", "plan_msg"))
        val plv = plan.findViewById<ListView>(R.id.message_list_lv)
        waitUntil("plan messages") { plv.adapter?.count == 1 }
        plv.performItemClick(plv.getChildAt(0), 0, 0)
        // A plan message opens MessageDetailActivity, showing the title and content it was given.
        // Passing only an ID makes the detail screen fetch the message itself.
        val detail = launch(MessageDetailActivity::class.java, nextStarted("detail"))
        assertEquals("培训计划开班", detail.findViewById<TextView>(R.id.message_detail_title_tv).text.toString())
        assertEquals("您报名的2024年度电工继续教育培训已开班。", detail.findViewById<TextView>(R.id.message_detail_content_tv).text.toString())
        val byId = launch(MessageDetailActivity::class.java, Intent(app, MessageDetailActivity::class.java).putExtra("ID", "m4"))
        waitUntil("fetched detail") { byId.findViewById<TextView>(R.id.message_detail_title_tv).text.toString() == "学习提醒" }
    }

    /**
     * Checks that push is bound when the app starts, that WelcomeActivity reports the push user to
     * the server, and how delivered payloads open screens.
     */
    @Test
    fun pushBindsAtStartSyncsIdsAndRoutesPayloads() {
        // Gives the push binding time to finish before the channel ID is read.
        settle(100)
        val channel = PushSetting().getChannelId(app)
        assertTrue("bound at app start", channel.isNotEmpty())
        // With the protocol accepted and last version 1007 saved, WelcomeActivity goes straight to
        // MainActivity, without the agreement or update dialog.
        PreferenceUtils(app).run { saveProtocol(true); saveLastVersion(1007) }
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
        // The server must hold the same push user ID for this channel as the app saved locally.
        assertEquals(PushSetting().getUserId(app), store.pushUserId(channel))

        // A notification click with a course_info payload opens the course. It is started outside
        // an activity, so FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue(PushManager.deliverNotificationClick(app, "新课上线", "欢迎学习", """{"type":"course_info","id":"c1"}"""))
        val course = nextStarted("course from push")
        assertEquals(TaoCourseInfoActivity::class.java.name, course.component!!.className)
        assertEquals("c1", course.getStringExtra("course_id"))
        assertTrue(course.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // An unknown type falls back to MainActivity.
        PushManager.deliverMessage(app, "", """{"type":"unknown","id":"x"}""")
        assertEquals(MainActivity::class.java.name, nextStarted("main from push").component!!.className)
    }

    /**
     * Drives the scan button through the camera permission, a verify QR, face authorization, and
     * the liveness capture until the server marks the token verified. Then it drives the scan
     * shortcut through a web-login QR until the server marks that token logged in.
     */
    @Test
    fun scanFromHomeVerifiesWithFaceAndConfirmsWebLogin() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.toolbar_action_scan).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Request code 1913 is the one this test passes to the activity's permission callback.
        main.onRequestPermissionsResult(1913, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val verifyToken = store.newScanToken()
        // started skips the category chooser and other starts until ScanActivity appears.
        scan(started(com.ixdalio.scankit.ScanActivity::class.java), com.ixdalio.stubserver.Store.scanVerifyQr(verifyToken))
        val verify = started(com.ixdalio.rx.scan.ScanVerifyActivity::class.java)
        Robolectric.buildActivity(com.ixdalio.rx.scan.ScanVerifyActivity::class.java, verify).setup()
        val authorize = started(com.ixdalio.rx.face.FaceAuthorizeActivity::class.java)
        // The face request is tagged ScanVerify, so the captured face settles the scanned token.
        assertEquals(com.ixdalio.rx.face.FaceVerifyApiType.ScanVerify, authorize.getParcelableExtra<com.ixdalio.rx.face.FaceRequestData>("FaceRequestData")!!.apiType)
        val screen = launch(com.ixdalio.rx.face.FaceAuthorizeActivity::class.java, authorize)
        screen.findViewById<View>(R.id.to_authorize).performClick()
        val livenessIntent = started(com.ixdalio.rx.face.BdFaceLivenessActivity::class.java)
        val liveness = launch(com.ixdalio.rx.face.BdFaceLivenessActivity::class.java, livenessIntent)
        // Liveness asks a camera activity for a result; a 32x32 bitmap returned under "data"
        // stands in for the capture.
        val camera = shadowOf(liveness).nextStartedActivityForResult
        shadowOf(liveness).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888)))
        waitUntil("face sent") { liveness.isFinishing }
        // The latest toast is the assertion message, so a server refusal shows its text if the
        // result is not RESULT_OK.
        assertEquals(toast(), Activity.RESULT_OK, shadowOf(liveness).resultCode)
        assertEquals("verified:13800000001", store.scanTokenState(verifyToken))

        // the scan shortcut's action opens the scanner straight away
        val loginToken = store.newScanToken()
        // A MainActivity started with the SCAN action opens the scanner immediately.
        val shortcut = Robolectric.buildActivity(MainActivity::class.java, Intent("com.ixdalio.intent.action.SCAN").setClass(app, MainActivity::class.java)).setup()
        scan(started(com.ixdalio.scankit.ScanActivity::class.java), com.ixdalio.stubserver.Store.scanLoginQr(loginToken))
        val confirm = launch(com.ixdalio.rx.scan.ScanLoginActivity::class.java, started(com.ixdalio.rx.scan.ScanLoginActivity::class.java))
        waitUntil("confirm shown") { confirm.findViewById<View>(R.id.scan_login).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.scan_login).performClick()
        waitUntil("web login confirmed") { confirm.isFinishing }
        assertEquals("login:13800000001", store.scanTokenState(loginToken))
        // After recreate, every started intent is drained, and none of them may be ScanActivity.
        shortcut.recreate()
        assertNull("a recreated screen doesn't scan again", generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == com.ixdalio.scankit.ScanActivity::class.java.name })
    }

    /** The next start of [cls], skipping others (MainActivity also opens the category chooser). */
    private fun started(cls: Class<*>): Intent {
        var found: Intent? = null
        waitUntil(cls.simpleName) { while (found == null) { found = (shadowOf(app).nextStartedActivity ?: break).takeIf { it.component?.className == cls.name } }; found != null }
        return found!!
    }

    /**
     * Types the code into ScanActivity's input field and presses button1, as a decoded QR would
     * arrive.
     */
    private fun scan(intent: Intent, code: String) {
        val screen = launch(com.ixdalio.scankit.ScanActivity::class.java, intent)
        screen.findViewById<TextView>(android.R.id.input).text = code
        screen.findViewById<View>(android.R.id.button1).performClick()
    }

    /**
     * Runs the crash handler's reporting step directly and checks both the file it writes and the
     * crash dialog's buttons.
     */
    @Test
    fun uncaughtExceptionIsWrittenAndTheCrashDialogOffersSendOrCancel() {
        // Makes external storage report mounted before the handler writes its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        val handler = com.ixdalio.crashmodule.CrashHandler.instance
        assertTrue("installed at app start", Thread.getDefaultUncaughtExceptionHandler() === handler)
        assertTrue(com.ixdalio.crashmodule.CrashModule.getApplication() === app)
        // uncaughtException ends the process (System.exit); the parts before it run here
        val handle = handler.javaClass.getDeclaredMethod("handleException", Throwable::class.java).apply { isAccessible = true }
        // handleException must return true for this exception; the cause's message, the exception
        // line and versionCode= must all reach the crash file.
        assertEquals(true, handle.invoke(handler, IllegalStateException("boom", RuntimeException("root cause"))))
        val file = handler.javaClass.getDeclaredField("crashFile").apply { isAccessible = true }.get(handler) as File
        waitUntil("crash file") { file.exists() && file.readText().contains("root cause") }
        assertTrue(file.readText().contains("java.lang.IllegalStateException: boom"))
        assertTrue(file.readText().contains("versionCode="))
        val dialog = Robolectric.buildActivity(com.ixdalio.crashmodule.CrashDialog::class.java).setup().get()
        assertTrue(dialog.findViewById<Button>(R.id.commit_btn).isShown)
        assertTrue(dialog.findViewById<Button>(R.id.cancel_btn).isShown)
    }

    /**
     * Collects every agreement page intent, checks their ProtocolType order, and checks that each
     * served page contains its toolbar title. It then checks the class page and an internal_url
     * push page.
     */
    @Test
    fun everyWebAndAgreementPageIsServed() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val agreements = mutableListOf<Intent>()
        setting.findViewById<View>(R.id.setting_about).performClick(); agreements += nextStarted("about")
        setting.findViewById<View>(R.id.setting_privacy).performClick(); agreements += nextStarted("privacy")
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<View>(R.id.procotol_text1).performClick(); agreements += nextStarted("register agreement")
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitUntil("agreement dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message_tv)
        (message.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).forEach { it.onClick(message); agreements += nextStarted("dialog link") } }
        val face = launch(com.ixdalio.rx.face.FaceAuthorizeActivity::class.java, Intent(app, com.ixdalio.rx.face.FaceAuthorizeActivity::class.java))
        face.findViewById<TextView>(R.id.authorize_tv).let { tv -> (tv.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).forEach { it.onClick(tv); agreements += nextStarted("face agreement") } } }
        // There are six intents in this order: about and privacy from settings, the register
        // agreement, the two welcome dialog links, and the face agreement. This also fixes the
        // dialog at two links and the face screen at one.
        assertEquals(listOf(9992, 9993, 9991, 9992, 9993, 9994), agreements.map { it.getIntExtra("ProtocolType", 0) })
        agreements.forEach {
            val page = launch(ProcotolActivity::class.java, it)
            assertTrue(served(loaded(page)).contains(page.findViewById<androidx.appcompat.widget.Toolbar>(R.id.web_toolbar).title.toString()))
        }

        login()
        val main = meTab()
        waitUntil("me page") { main.findViewById<View>(R.id.class_layout) != null }
        main.findViewById<View>(R.id.class_layout).performClick()
        val classes = launch(WebActivity::class.java, nextStarted("classes page"))
        // The class page URL carries the user ID and login name in its fragment, which served
        // drops when it fetches the page.
        assertTrue(loaded(classes).contains("#/m/classList/u1/13800000001/"))
        assertTrue(served(loaded(classes)).contains("学习中心"))
        // This internal URL already has a query, so the login name check in
        // internalPageFromPushWithoutQueryCarriesTheLoginName does not apply here.
        MessageDispatcher.notificationMessage(app, """{"type":"internal_url","id":"${Network.h5Url}/h5/activity/index.html?from=push"}""")
        val push = nextStarted("page from push")
        assertEquals(WebActivity::class.java.name, push.component!!.className)
        assertTrue(served(push.getStringExtra("Url")!!).contains("活动"))
        // Nothing else may start after the pushed page, or MainActivity would cover it.
        assertNull("the page is not covered by the main screen", shadowOf(app).nextStartedActivity)
    }

    /**
     * With latest build 1008 against saved version 1007, WelcomeActivity offers an update.
     * Accepting it downloads the APK, posts a notification, and starts the installer through the
     * FileProvider; the dialog's install button starts the same URI again.
     */
    @Test
    fun updateDownloadsTheApkNotifiesAndInstalls() {
        PreferenceUtils(app).run { saveProtocol(true); saveLastVersion(1007) }
        store.setLatestBuild(1008, 1000)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.update_button).performClick()
        val install = nextStarted("install", 20)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.ixdalio.app.zyjnts.lu.jinan.fileprovider", install.data!!.authority)
        val apk = File(DirUtils.appFileDir, "ixdalio.apk")
        // The saved APK's size must equal the file the server serves.
        assertEquals(File("stubs/server/files/app-release.apk").length(), apk.length())
        waitUntil("notified") { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty() }
        waitUntil("install button") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_dialog_install_btn).visibility == View.VISIBLE }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.update_dialog_install_btn).performClick()
        assertEquals(install.data, nextStarted("install again").data)
    }

    @Test
    fun mistake_openingADocumentWithoutNetworkShowsTheCodesMessage() {
        login()
        val list = documents(Intent(app, DocumentListActivity::class.java).putExtra("type", "paper"))
        row(list.text("安全生产法（摘要）")!!).performClick()
        val intent = nextStarted("reader")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Network.networkConfig.hostOverride = "http://127.0.0.1:1"
        val reader = launch(DocumentReaderActivity::class.java, intent)
        waitUntil("failure message") { toast() != null }
        assertEquals("与服务器连接出问题了,请稍后再试(506)", toast())
        // Without an active network, a download click gives the no-network toast instead of
        // queuing.
        reader.findViewById<View>(R.id.to_download).performClick()
        assertEquals(reader.getString(R.string.label_no_network), toast())
    }

    /**
     * For user zhangsan_gs the server refuses the download with the coins dialog; its button opens
     * the rule page carrying that login name, and nothing is queued.
     */
    @Test
    fun downloadRefusedForCoinsOffersTheRulePage() {
        login("zhangsan_gs", "u3")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceUtils(app).saveCanUse3gDownload(true)
        // The controller is kept so the screen can be recreated while the dialog is open.
        val screen = Robolectric.buildActivity(DocumentListActivity::class.java, Intent(app, DocumentListActivity::class.java).putExtra("type", "paper")).setup()
        val list = screen.get()
        waitUntil("documents") { list.text("安全生产法（摘要）") != null }
        row(list.text("安全生产法（摘要）")!!).findViewById<View>(R.id.download_ll).performClick()
        waitUntil("coin dialog") { dialogText("学币不足") != null }
        dialogText("赚金币")!!.performClick()
        val rule = nextStarted("rule page")
        assertEquals(WebActivity::class.java.name, rule.component!!.className)
        assertTrue(rule.getStringExtra("Url")!!.endsWith("/h5/app/rule/index.html?login_name=zhangsan_gs"))
        assertTrue(served(rule.getStringExtra("Url")!!).contains("学币规则"))
        assertNull("nothing was queued", Download.getDocumentDownloadItemById("d2"))
        row(list.text("安全生产法（摘要）")!!).findViewById<View>(R.id.download_ll).performClick()
        waitUntil("coin dialog again") { dialogText("学币不足") != null }
        screen.recreate()
        settle(300)
        // After recreate, the dialog must be gone, since its buttons would act on a destroyed
        // activity.
        assertNull("recreated, its buttons would no longer answer: it closes", dialogText("学币不足"))
    }

    @Test
    fun documentAddressWithAQueryIsCachedUnderItsFileType() {
        login()
        // Changes the document address in the store snapshot to "safety.txt?v=2". The reader must
        // still show safety.txt's text, so the query must not break how the file type is read from
        // the address.
        store.restore(store.snapshot().replace("\"safety.txt\"", "\"safety.txt?v=2\""))
        val reader = reader("低压电工安全操作规程")
        waitUntil("document shown") { reader.text(File("stubs/server/files/safety.txt").readText()) != null }
    }

    @Test
    fun pushPayloadsRouteByType() {
        // With no login, the external URL gets login_name= with an empty value after its existing
        // query.
        MessageDispatcher.notificationMessage(app, """{"type":"external_url","id":"https://h5.example/x?a=1"}""")
        val view = nextStarted("browser")
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://h5.example/x?a=1&login_name=", view.dataString)
        MessageDispatcher.notificationMessage(app, """{"type":"topic_info","id":"t1"}""")
        assertEquals(TopicInfoActivity::class.java.name, nextStarted("topic").component!!.className)
        // The text, empty-id course, and no-type cases show that the dispatcher falls back to
        // MainActivity only for a non-empty payload with a type. An empty string or a payload
        // without a type starts nothing.
        MessageDispatcher.notificationMessage(app, """{"type":"text","id":"m1"}""")
        assertEquals("a text payload has no message: main", MainActivity::class.java.name, nextStarted("main").component!!.className)
        MessageDispatcher.notificationMessage(app, """{"type":"course_info","id":""}""")
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
        MessageDispatcher.notificationMessage(app, "")
        MessageDispatcher.notificationMessage(app, """{"id":"c1"}""")
        assertNull("empty payloads are ignored", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun scanResultsRouteByKind() {
        login()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Each call reopens the scanner through ScanManager.openScan, scans one code, and returns
        // the screen the result started.
        fun result(code: String): Intent {
            com.ixdalio.rx.scan.ScanManager.openScan(home)
            scan(started(com.ixdalio.scankit.ScanActivity::class.java), code)
            return nextStarted("result of $code")
        }
        // The two weixin.qq.com addresses differ in their /r/ and /g/ paths and get different
        // hints.
        assertEquals("这好像是一个微信公众号二维码，\n请使用微信扫一扫", result("https://weixin.qq.com/r/abc").getStringExtra("ARG_SHOW_TEXT"))
        assertEquals("这好像是一个微信群二维码，\n请使用微信扫一扫", result("http://weixin.qq.com/g/abc").getStringExtra("ARG_SHOW_TEXT"))
        // Plain text goes to ScanResultActivity, which shows it unchanged.
        val text = result("设备编号 A-17")
        val shown = launch(com.ixdalio.rx.scan.ScanResultActivity::class.java, text)
        assertNotNull(shown.text("设备编号 A-17"))
        val web = result("${Network.h5Url}/h5/activity/index.html")
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // Only addresses under Network.h5Url get the login name appended; another host is passed
        // on unchanged.
        assertEquals("${Network.h5Url}/h5/activity/index.html?login_name=13800000001", web.getStringExtra("Url"))
        assertEquals("another host gets no login name", "https://h5.example/h5/activity/index.html", result("https://h5.example/h5/activity/index.html").getStringExtra("Url"))
        assertTrue(served(web.getStringExtra("Url")!!).contains("活动"))
        // An unknown token is refused, and the result text starts with the server's message and
        // code.
        val expired = launch(com.ixdalio.rx.scan.ScanVerifyActivity::class.java, result(com.ixdalio.stubserver.Store.scanVerifyQr("nope")))
        waitUntil("refused") { expired.findViewById<TextView>(R.id.scan_verify_result).text.startsWith("二维码已失效(30)") }
    }

    /**
     * After choosing a category, its name becomes the download item's group_title and the reader's
     * categoryName extra.
     */
    @Test
    fun anotherCategoryNamesTheDownloadAndTheReader() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceUtils(app).saveCanUse3gDownload(true)
        val list = documents(Intent(app, DocumentListActivity::class.java).putExtra("type", "paper"))
        list.findViewById<TextView>(R.id.toolbar_title).performClick()
        waitUntil("category panel") { list.text("操作规程") != null }
        (list.text("操作规程")!!.parent as View).performClick()
        // The filter is confirmed by the panel closing and a title outside the category
        // disappearing.
        waitUntil("category chosen") { list.findViewById<View>(R.id.category_ll).visibility == View.GONE && list.text("安全生产法（摘要）") == null }
        row(list.text("低压电工安全操作规程")!!).findViewById<View>(R.id.download_ll).performClick()
        waitUntil("queued") { Download.getDocumentDownloadItemById("d1") != null }
        assertEquals("操作规程", Download.getDocumentDownloadItemById("d1")!!.group_title)
        row(list.text("低压电工安全操作规程")!!).performClick()
        assertEquals("操作规程", nextStarted("reader").getStringExtra("categoryName"))
    }

    @Test
    fun internalPageFromPushWithoutQueryCarriesTheLoginName() {
        login()
        assertTrue(PushManager.deliverNotificationClick(app, "活动", "点此查看", """{"type":"internal_url","id":"${Network.h5Url}/h5/activity/index.html"}"""))
        val page = nextStarted("page from push")
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("${Network.h5Url}/h5/activity/index.html?login_name=13800000001", page.getStringExtra("Url"))
        assertTrue(served(page.getStringExtra("Url")!!).contains("活动"))
    }

    /**
     * The store is switched to a file the server lacks, so the first download fails. The file is
     * then created, and a click on the failed label downloads it again.
     */
    @Test
    fun failedDownloadIsStartedAgainFromTheReader() {
        login()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceUtils(app).saveCanUse3gDownload(true)
        val reader = reader("低压电工安全操作规程")
        waitUntil("fetched for the reader") { X5.getCacheFile(AppTestSupport.server.url() + "/files/safety.txt") != null }
        val button = reader.findViewById<TextView>(R.id.to_download)
        // Renames the document address in the store snapshot, so the next download requests
        // retry.txt.
        store.restore(store.snapshot().replace("\"safety.txt\"", "\"retry.txt\""))     // a file the server doesn't have yet
        val file = File("stubs/server/files/retry.txt")
        try {
            button.performClick()
            waitUntil("waiting") { button.text == "等待下载" }
            button.performClick()
            waitUntil("failed: the file is missing") { button.text == "下载失败" }
            // copyTo throws if retry.txt already exists; the finally block deletes it so reruns
            // start without it.
            File("stubs/server/files/safety.txt").copyTo(file)
            button.performClick()
            waitUntil("downloaded on the second try") { button.text == "下载完成" }
            // The downloaded file must match the created file's size.
            assertEquals(file.length(), File(Download.getDocumentDownloadItemById("d1")!!.location).length())
        } finally {
            file.delete()
        }
    }

    /**
     * Checks the queue rules directly: an empty address is refused, a new address is added with
     * status 1, and the same address is refused a second time. Starting without a network throws
     * and leaves the status unchanged.
     */
    @Test
    fun downloadQueueRules() {
        // Builds a document item that differs only by download_url, so the duplicate check is
        // tested by address alone.
        val item = { url: String? -> com.ixdalio.qx.download.entity.DownloadItem().apply { type = "document"; group_title = "g"; title = "t"; download_url = url; section_id = "s1" } }
        assertFalse("no address", Download.add(item("")))
        val first = item(AppTestSupport.server.url() + "/files/care.txt")
        assertTrue(Download.add(first))
        assertEquals(1, first.status)
        assertFalse("same address twice", Download.add(item(first.download_url)))
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // runCatching only records that start threw; the item must keep the status add gave it.
        assertTrue(runCatching { Download.start(first) }.isFailure)
        assertEquals("refused without network, still waiting", 1, first.status)
    }
}
