/*
 * Robolectric tests that drive the account and profile screens through their views and then check
 * both the UI and the stored user records read through user. Each test starts from a user set up
 * by signedIn, or from no user. Tests click views, hand results of started activities back by
 * hand, and wait on conditions with waitUntil. Steps within a test depend on earlier ones. For
 * example, the profile only gets a job type after the job screen's result is fed back.
 */
package com.ixdalio.qx

import com.ixdalio.qx.AppTestSupport.signedIn
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.settle
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.activity.*
import com.ixdalio.rx.face.BdFaceLivenessActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.rx.fragment.BindMobileSuccessFragment
import com.ixdalio.rx.fragment.UserFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.view.LoginPopMenuNew
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountsProfileTest : AccountsTestBase() {
    @Test
    fun profileSettings() {
        signedIn("13800000001")
        val ctl = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup()
        val profile = ctl.get()
        // avatar: pick a picture, uploaded
        profile.click(R.id.sub_service_user)
        // Waits briefly so the picker request has been issued before the started activity is read.
        settle(100)
        val pick = shadowOf(profile).nextStartedActivityForResult
        // The bytes need not decode as an image, since the test only checks that an upload URL
        // gets stored.
        val file = File(app.cacheDir, "pick.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Hands the file Uri back as the picker's RESULT_OK result, as the system chooser would.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil("avatar") { UserManager.getAvatarUrl(app).contains("/files/upload/") }
        // nickname
        profile.click(R.id.sub_service_nickname)
        // nextStarted returns the intent the click started, and launch runs it as the nickname
        // screen.
        val nick = launch(UserInfoChanegActivity::class.java, nextStarted("nickname"))
        nick.type(R.id.user_change_et, "张三丰")
        nick.click(R.id.user_change_btn)
        // The screen finishing after save is what this test treats as the change having gone
        // through.
        waitUntil("nickname") { nick.isFinishing }
        // gender
        profile.click(R.id.sub_service_sex)
        // Index 1 of the gender dialog is 女, which is stored as F.
        dialogItem(1)
        waitUntil("gender") { UserManager.getSex(app) == "F" }
        // platform
        assertEquals("济南市", profile.text(R.id.platform_label))
        profile.click(R.id.sub_service_platform)
        // Index 1 of the platform dialog is expected to be the platform with id 2.
        dialogItem(1)
        waitUntil("platform") { UserManager.getActivePlatform(app) == "2" }
        // job type
        profile.click(R.id.job_type_layout)
        val jobIntent = nextStarted("job types")
        val jobs = launch(JobTypeActivity::class.java, jobIntent)
        val rows = jobs.findViewById<RecyclerView>(R.id.jobTypeRefreshRecyclerView)
        // The list request is expected to yield six job types.
        waitUntil("job list") { rows.adapter!!.itemCount == 6 }
        // Measuring and laying out by hand creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.jobTypeButton).performClick()
        // Passes the job screen's result code and intent back to the profile, as the framework
        // would when the job screen finishes.
        shadowOf(profile).receiveResult(jobIntent, shadowOf(jobs).resultCode, shadowOf(jobs).resultIntent)
        // Row 2 is expected to map to job code j12 in the stored record.
        waitUntil("job type") { user("13800000001").contains("\"craft\":\"j12\"") }
        val u = user("13800000001")
        assertTrue(u.contains("\"nick_name\":\"张三丰\"") && u.contains("\"sex\":\"F\""))
        // After a pause and resume, the gender label must read 女, the text for F.
        ctl.pause().resume()
        assertEquals("女", profile.text(R.id.sex_label))
    }

    @Test
    fun chooseCategories() {
        signedIn("zhangsan_gs")
        // A freshly signed-in user is expected to be asked to choose categories.
        assertTrue("shown at first start", UserCategory.isShowUserCategory(app))
        val cats = Robolectric.buildActivity(UserCategoryActivity::class.java).setup().get()
        val grid = cats.findViewById<RecyclerView>(R.id.user_category_list)
        waitUntil("categories") { (grid.adapter?.itemCount ?: 0) > 3 }
        // Back pressed before any choice must leave the screen open.
        cats.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        assertFalse("must choose first", cats.isFinishing)
        // A tall layout gives even the last item a view holder.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 5000)
        val n = grid.adapter!!.itemCount
        // Selects the last category; positions start at 0, hence n - 1.
        grid.findViewHolderForAdapterPosition(n - 1)!!.itemView.performClick()
        cats.click(R.id.user_category_save)
        waitUntil("categories saved") { cats.isFinishing }
        assertFalse(UserCategory.isShowUserCategory(app))
        // The record must now hold a categories array that starts with a string entry.
        assertTrue(user("zhangsan_gs").contains("\"categories\":[\""))
    }

    @Test
    fun meTabHeaderAdSettingsAndLogout() {
        signedIn("13800000001")
        // Sets the private static adTimestamp to 0 by reflection before getAdByNet runs, so every
        // run starts from the same value.
        WelcomeActivity::class.java.getDeclaredField("adTimestamp").apply { isAccessible = true }.setLong(null, 0L)
        WelcomeActivity.getAdByNet(app)                 // as the start screen does
        waitUntil("ads") { AdsUtil.userCenterAd.isNotEmpty() }
        val main = main()
        // The header masks the middle four digits of the mobile number: 13800000001 shows as
        // 138****0001.
        waitUntil("header") { main.text(R.id.nick_name_tv) == "138****0001" }
        assertEquals("张三", main.text(R.id.user_real_name))
        // the Me-tab ad follows the header and opens its category
        val rows = main.supportFragmentManager.fragments.first { it is UserFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 5000)
        // Position 1 of the Me-tab list is expected to hold the ad row right after the header.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ad).performClick()
        assertEquals("cc11", nextStarted("ad").getStringExtra("CategoryId"))
        // The wait ends once the message count text is anything other than 0 >.
        waitUntil("counters") { main.findViewById<TextView>(R.id.message_count)?.text?.toString()?.let { it != "0 >" } == true }
        // The trimmed text must be a positive count with no leading zero, then a space and >, e.g.
        // 3 >.
        assertTrue("unread messages counted", main.text(R.id.message_count).trim().matches(Regex("[1-9]\\d* >")))
        main.click(R.id.course_layout)
        assertEquals(MyCourseActivity::class.java.name, nextStarted("my courses").component!!.className)
        // Opens settings through the toolbar menu action, as a tap on the item would.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = launch(SettingActivity::class.java, nextStarted("settings"))
        settings.click(R.id.setting_logout)
        assertEquals("已退出登录", toast())
        // Gives the logout work time to finish before the stored login name is checked for being
        // empty.
        settle(300)
        assertEquals("", UserManager.getLoginName(app))
        // After logout, the header must fall back to the login prompt text.
        waitUntil("logged out header") { main.text(R.id.nick_name_tv) == "快,点我登录" }
    }

    @Test
    fun loginPromptThenTabsShowTheUser() {
        val main = main()
        main.click(R.id.top_user_layout)
        // The login prompt is expected as a dialog fragment added under the tag dialog.
        waitUntil("login prompt") { main.supportFragmentManager.findFragmentByTag("dialog") != null }
        val prompt = main.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        assertTrue(prompt is LoginPopMenuNew)
        prompt.dialog!!.findViewById<View>(R.id.need_login).performClick()
        val login = launch(LoginActivity::class.java, nextStarted("login"))
        login.type(R.id.user_name, "13800000002")
        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        // Login goes on to face verification, which face completes with the started intent.
        face(nextStarted("face"))
        settle(300)
        // The header then shows the new user's masked number.
        waitUntil("user shown") { main.text(R.id.nick_name_tv) == "138****0002" }
    }

    @Test
    fun rules_sessionStoreReLoginAndInfoRefresh() {
        // the session is kept in preferences and read back
        val model = signedIn("13800000002")
        assertEquals(model.id, UserManager.getUserId(app))
        // a record from before version 1 forces one fresh login; later starts keep the user
        PreferenceUtils(app).saveUserInfoRecordVersion(0)
        UserManager.checkNeedReLogin(app)
        assertEquals("", UserManager.getLoginName(app))
        // Signing in again must make the next check keep the login instead of clearing it.
        signedIn("13800000002")
        UserManager.checkNeedReLogin(app)
        assertEquals("13800000002", UserManager.getLoginName(app))
        // a user without a valid mobile refreshes the info once
        signedIn("wangwu")
        // An activity context is passed because the check starts MobileValidActivity from it, as
        // asserted below.
        val a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        UserManager.getLoginName(a)
        assertTrue(UserManager.isGetInfo)
        assertEquals(MobileValidActivity::class.java.name, nextStarted("bind").component!!.className)
        // The second call must start nothing more; isGetInfo stays set after the first refresh.
        UserManager.getLoginName(a)
        settle(300)
        assertNull("asked once", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun rules_passwordsHashedAndCodeCountdown() {
        // the password goes as upper-case MD5; a 32-character one is taken as already hashed
        var results = mutableListOf<String>()
        val l = object : Network.OnResponseModelListener<UserInfoModel> {
            override fun onSuccess(m: UserInfoModel?) { results.add("ok") }
            override fun onFailure(status: Int, message: String) { results.add(message) }
            override fun onError(message: String) { results.add(message) }
        }
        // The first call sends the hash of the right password and the second a wrong plain one.
        // Only the presence of both answers is checked, not their order.
        ApiUser.signIn("", "13800000002", md5("123456"), l)
        ApiUser.signIn("", "13800000002", "654321", l)
        waitUntil("answers") { results.size == 2 }
        assertTrue(results.contains("ok") && results.any { it.contains("用户名或密码错误") })

        // the SMS button counts down 60 s, then may be used again; a refused request stops it at once
        val r = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // codes gets the phone field, the picture-code field and the SMS button, and the
        // assertions below expect a code request to have been sent.
        r.codes(R.id.phone_num, "13900000003", R.id.image_code, R.id.get_sns_code)
        assertFalse(r.findViewById<View>(R.id.get_sns_code).isEnabled)
        assertTrue(r.text(R.id.get_sns_code).endsWith("秒"))
        // Idling the main looper for 61 s covers the 60 s countdown with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", r.text(R.id.get_sns_code))
        assertTrue(r.findViewById<View>(R.id.get_sns_code).isEnabled)
        r.type(R.id.image_code, "bad")
        r.click(R.id.get_sns_code)
        // No 60 s idle happens here, so the button turns enabled only if the refusal itself resets
        // it.
        waitUntil("refused") { r.findViewById<View>(R.id.get_sns_code).isEnabled }
        assertEquals("获取验证码", r.text(R.id.get_sns_code))
    }
}
