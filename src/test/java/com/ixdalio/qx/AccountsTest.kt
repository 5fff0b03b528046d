/*
 * Drives the app's account screens under Robolectric against the StubServer: password login with
 * an area choice, registration, password reset and change, changing and binding a mobile,
 * real-name checks, switching accounts and a refused face check. AccountsTestBase adds helpers
 * that type into and click views by id, read user records from the server store, run the
 * face-authorize and liveness screens with a faked camera photo, and fetch picture and SMS codes.
 * Robolectric does not open the next screen itself, so each test takes every intent the app starts
 * with nextStarted and launches it. ServerTest puts the store back and clears the session after
 * each test.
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
import com.ixdalio.rx.fragment.BindMobileSuccessFragment
import com.ixdalio.rx.network.Util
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

/** Shared set-up for the account tests: the stand-in server restored after each test, the session cleared, the face and code steps. */
abstract class AccountsTestBase : ServerTest() {
    /**
     * The authorized flag is read through the class rather than an instance, so it outlives the
     * activity. It is reset here so that a face check passed in one test is not seen by the next.
     */
    @After
    fun tearDown() {
        FaceAuthorizeActivity.is_authorized = false
    }

    protected fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    protected fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the store's record for this login as text, and the tests look for JSON fragments in
     * it with contains. The !! fails the test if the server has no such user.
     */
    protected fun user(login: String) = store.dump("users", "login_name", login)!!
    protected fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Uppercased so that it can be compared with the password hashes the tests find inside stored
     * user records, for example md5("abc123") after registering.
     */
    protected fun md5(s: String) = Util.md5(s).uppercase()

    /** Runs the face screens opened by [authorize]: agree, liveness, a camera photo (or none). Returns the liveness result. */
    protected fun face(authorize: Intent, photo: Boolean = true): Int {
        assertEquals(FaceAuthorizeActivity::class.java.name, authorize.component!!.className)
        val screen = launch(FaceAuthorizeActivity::class.java, authorize)
        screen.click(R.id.to_authorize)
        val livenessIntent = nextStarted("liveness")
        val liveness = launch(BdFaceLivenessActivity::class.java, livenessIntent)
        val camera = shadowOf(liveness).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(app).clearNextStartedActivities()        // the camera is answered here, not by nextStarted
        val shot = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        shadowOf(liveness).receiveResult(camera.intent, if (photo) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            Intent().putExtra("data", shot))
        // The liveness result code is read only once the screen is finishing. Reading it earlier
        // could see no result at all.
        waitUntil("face answer") { liveness.isFinishing }
        val code = shadowOf(liveness).resultCode
        shadowOf(screen).receiveResult(livenessIntent, code, shadowOf(liveness).resultIntent)
        // A result other than RESULT_OK must leave the authorize button showing the label asserted
        // here. A passed check does not test the label.
        if (code != Activity.RESULT_OK) assertEquals("重新验证人脸", screen.text(R.id.to_authorize))
        return code
    }

    /** Asks for a picture code for [phone] by typing it, then an SMS code; returns the SMS code. */
    protected fun Activity.codes(phoneField: Int, phone: String, picField: Int, smsButton: Int): String {
        type(phoneField, phone)
        settle(200)                                   // a code fetched for this phone by an earlier screen has landed too
        // Typing the phone number is what makes the screen request a picture code. The loop waits
        // until the store has issued one for this phone, and that code is then typed into the
        // field.
        waitUntil("picture code") { store.pictureCode(phone) != null }
        type(picField, store.pictureCode(phone))
        click(smsButton)
        // Clicking the SMS button sends the picture code along. Once the server records an SMS
        // code for the phone, the settle lets its reply reach the screen before the code is
        // returned.
        waitUntil("sms code") { store.smsCode(phone) != null }
        settle(500)
        return store.smsCode(phone)
    }

    /** Signs [name] in on a new login screen, through the face check. */
    protected fun logIn(name: String) {
        // Every seeded account is signed in with the password 123456, the same one that signedIn
        // uses. The face check is always passed with a photo.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.user_name, name)
        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        face(nextStarted("face"))
    }

    /**
     * Builds the row view through the dialog's adapter and calls performItemClick on it. This runs
     * the list's item listener without the dialog's list ever being laid out.
     */
    protected fun dialogItem(index: Int) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        d.listView.performItemClick(d.listView.adapter.getView(index, null, d.listView), index, index.toLong())
    }

    /**
     * Selects the tab at index 3 and then settles 300 ms, so that the requests made by that tab
     * have landed before the activity is returned.
     */
    protected fun main(): MainActivity {
        UserCategory.hideInLaunch(app)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)!!.select()
        settle(300)
        return main
    }
}

@RunWith(RobolectricTestRunner::class)
class AccountsTest : AccountsTestBase() {
    @Test
    fun passwordLoginWithAreaAndFaceCheck() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val spinner = login.findViewById<Spinner>(R.id.loginSpinner)
        // The area spinner is filled from the server, and the test waits for its three entries.
        // Choosing index 1 must set platformId 2 in GlobalCache.
        waitUntil("areas") { spinner.adapter?.count == 3 }
        spinner.setSelection(1)
        waitUntil("area chosen") { GlobalCache.getInstance().platformId == 2 }

        // The first click goes with an empty user name and the second with an empty password. Each
        // click only sets an error on the empty field, so no face check starts until both fields
        // are filled.
        login.click(R.id.sign_in_button)
        assertEquals(login.getString(R.string.forgot_username_null_tip), login.findViewById<EditText>(R.id.user_name).error)
        login.type(R.id.user_name, "13800000001")
        login.click(R.id.sign_in_button)
        assertEquals(login.getString(R.string.forgot_password_null_tip), login.findViewById<EditText>(R.id.password).error)

        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        assertEquals(Activity.RESULT_OK, face(nextStarted("face check")))
        // A passed face check saves the session, persists platform 2 to preferences, finishes the
        // login screen and broadcasts LOGIN_ACTION.
        assertEquals("13800000001", UserManager.getUser(app).loginName)
        assertEquals(2, PreferenceUtils(app).platformId)
        assertTrue(login.isFinishing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "LOGIN_ACTION" })
    }

    @Test
    fun registerWithCodesAgreementAndFace() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.registerButton)
        val reg = Robolectric.buildActivity(RegisterActivity::class.java, nextStarted("register")).setup()
        val r = reg.get()
        val sms = r.codes(R.id.phone_num, "13900000002", R.id.image_code, R.id.get_sns_code)
        r.type(R.id.sns_code, sms)
        r.type(R.id.password, "abc123")
        r.type(R.id.nick_name, "新学员")
        // While the agreement checkbox is unchecked, clicking register only shows a toast.
        // Registering only goes ahead once the box is checked.
        r.findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked = false
        r.click(R.id.register)
        assertEquals("请阅读注册协议", toast())
        r.findViewById<android.widget.CheckBox>(R.id.checkbox).isChecked = true
        r.click(R.id.register)
        val realName = nextStarted("real-name step")
        // Registering has already stored the user with the hashed password by the time the
        // real-name step opens.
        assertTrue(user("13900000002").contains(md5("abc123")))
        val auth = launch(RealNameAuthActivity::class.java, realName)
        auth.type(R.id.realName, "王小明")
        auth.type(R.id.realNameId, "37010219950505123X")
        auth.click(R.id.realNameNextButton)
        assertEquals(Activity.RESULT_OK, face(nextStarted("face")))
        // The real-name screen finishes with result code 17 once the face check passes. The
        // session holds the new login after the registration screen is paused and resumed.
        assertEquals(17, shadowOf(auth).resultCode)
        reg.pause().resume()
        assertEquals("13900000002", UserManager.getUser(app).loginName)
        assertTrue(user("13900000002").contains("\"real_name\":\"王小明\""))
        assertTrue(r.isFinishing)
        val tags = launch(TagsActivity::class.java, nextStarted("tags"))
        // Taps the first profession and the second interest. They are stored as a single
        // comma-joined tags value.
        tags.findViewById<GridView>(R.id.professions).getChildAt(0).performClick()
        tags.findViewById<GridView>(R.id.interests).getChildAt(1).performClick()
        tags.click(R.id.confirm)
        waitUntil("tags") { tags.isFinishing }
        assertTrue(user("13900000002").contains("\"tags\":\"教育,保险\""))
    }

    @Test
    fun forgotPasswordVerifyThenReset() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.forgotPassButton)
        val verify = launch(VerifyActivity::class.java, nextStarted("verify"))
        verify.type(R.id.verifyPhone, "13800000002")
        // Asking for an SMS code while the picture code is empty only shows a toast. No countdown
        // starts, so the button stays clickable.
        verify.click(R.id.getVerifyVerificationCodeButton)
        assertEquals(verify.getString(R.string.please_fill_picture_verification), toast())
        assertTrue("no code was asked for, so no countdown holds the button", verify.findViewById<View>(R.id.getVerifyVerificationCodeButton).isClickable)
        val sms = verify.codes(R.id.verifyPhone, "13800000002", R.id.verifyPictureCode, R.id.getVerifyVerificationCodeButton)
        // Picks a code that cannot match the real one. If the real code were 000000, 111111 is
        // typed instead, so the refusal toast always follows.
        verify.type(R.id.verifyVerificationCode, "000000".takeIf { it != sms } ?: "111111")
        verify.click(R.id.verifyNextButton)
        waitUntil("refused") { toast() == verify.getString(R.string.error_verification) }
        verify.type(R.id.verifyVerificationCode, sms)
        verify.click(R.id.verifyNextButton)
        val resetIntent = nextStarted("reset")
        assertEquals("13800000002", resetIntent.getStringExtra("PHONE"))
        val reset = launch(ResetPassActivity::class.java, resetIntent)
        // The five-character password is refused with a toast, and nothing is stored until
        // newpass88 is saved.
        reset.type(R.id.resetPassNew, "short")
        reset.click(R.id.resetPassNewConfirmButton)
        assertEquals(reset.getString(R.string.please_input_new_pass), toast())
        reset.type(R.id.resetPassNew, "newpass88")
        reset.click(R.id.resetPassNewConfirmButton)
        waitUntil("reset") { reset.isFinishing }
        assertTrue(user("13800000002").contains(md5("newpass88")))
    }

    @Test
    fun changePasswordFromSettings() {
        signedIn("13800000002")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("1.0.7 (1007)", settings.text(R.id.setting_version))
        settings.click(R.id.setting_change_password)
        val change = launch(ChangePasswordActivity::class.java, nextStarted("change password"))
        change.type(R.id.oldpassword_edit, "123456")
        change.type(R.id.newpassword_edit, "abcdef")
        // The confirmation differs from the new password in its last letter, so saving is refused
        // with a toast. The second save, with matching fields, goes through.
        change.type(R.id.setpassword_surepassword_edit, "abcdeg")
        change.click(R.id.setpassword_save_btn)
        assertEquals(change.getString(R.string.sure_pwd_null_tips), toast())
        change.type(R.id.setpassword_surepassword_edit, "abcdef")
        change.click(R.id.setpassword_save_btn)
        waitUntil("saved") { change.isFinishing }
        assertTrue(user("13800000002").contains(md5("abcdef")))
    }

    @Test
    fun changeMobileFromProfile() {
        signedIn("13800000002")
        val profile = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup().get()
        profile.click(R.id.sub_service_mobile)
        val change = launch(MobileChangeActivity::class.java, nextStarted("change mobile"))
        // The phone field starts out filled with the current mobile. codes() then types the new
        // number over it.
        assertEquals("13800000002", change.text(R.id.phone_num))
        val sms = change.codes(R.id.phone_num, "13900000005", R.id.image_code, R.id.get_sns_code)
        change.type(R.id.sns_code, sms)
        change.click(R.id.bind_mobile)
        waitUntil("changed") { change.isFinishing }
        assertEquals("13900000005", UserManager.getMobile(app))
        assertTrue(user("13800000002").contains("\"mobile\":\"13900000005\""))
    }

    @Test
    fun accountWithoutMobileIsAskedToBindOne() {
        // The account wangwu has no mobile, so simply opening settings is enough to start
        // MobileValidActivity.
        signedIn("wangwu")
        Robolectric.buildActivity(SettingActivity::class.java).setup()
        val valid = launch(MobileValidActivity::class.java, nextStarted("bind mobile"))
        assertEquals(MobileValidActivity::class.java, valid.javaClass)
        val sms = valid.codes(R.id.phone_num, "13800000002", R.id.image_code, R.id.get_sns_code)
        valid.type(R.id.sns_code, sms)
        valid.click(R.id.bind_mobile)
        // Success is shown by BindMobileSuccessFragment. The wait lasts until that fragment has a
        // view, because only then can its tip be read.
        waitUntil("bound") { valid.supportFragmentManager.fragments.any { it is BindMobileSuccessFragment && it.view != null } }
        assertEquals("13800000002", UserManager.getMobile(app))
        assertTrue("two accounts share the number", valid.text(R.id.bind_success_tip).contains("切换账号"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))   // the SMS countdown ended with the form
    }

    @Test
    fun realNameAndFaceAtLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.user_name, "zhangsan_gs")
        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        val realName = nextStarted("real name")
        // The real-name screen opens with the ID number already passed in, and the auto-fill hint
        // is visible. Its first face check has no photo and is cancelled, and the second one
        // passes.
        assertEquals("370102199001011234", realName.getStringExtra("idCard"))
        val auth = launch(RealNameAuthActivity::class.java, realName)
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.realNameAutoFillHit).visibility)
        auth.click(R.id.realNameNextButton)
        val authorize = nextStarted("face")
        assertEquals(Activity.RESULT_CANCELED, face(authorize, photo = false))
        auth.click(R.id.realNameNextButton)
        assertEquals(Activity.RESULT_OK, face(nextStarted("face again")))
        // The real-name result goes back to the login screen by hand. Only then is the session
        // saved with isGatherFace 1 and the login screen finished.
        shadowOf(login).receiveResult(realName, shadowOf(auth).resultCode, null)
        assertEquals(1, UserManager.getUser(app).isGatherFace)
        assertTrue(login.isFinishing)
        assertTrue(user("zhangsan_gs").contains("\"isGatherFace\":1"))
    }

    @Test
    fun switchAccountChooseTitleAndConfirmData() {
        logIn("13800000001")
        val profile = Robolectric.buildActivity(UserInfoSettingActivity::class.java).setup().get()
        profile.click(R.id.sub_service_account)
        val switch = launch(SwitchAccountActivity::class.java, nextStarted("switch account"))
        val list = switch.findViewById<RecyclerView>(R.id.listview)
        // The list holds three accounts. The row of the signed-in account (position 0) shows the
        // checked mark, and tapping row 1 switches the session to zhangsan_gs.
        assertEquals("both accounts of the mobile, then another", 3, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checked).visibility)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil("switched") { switch.isFinishing }
        assertEquals("zhangsan_gs", UserManager.getUser(app).loginName)
        // the title chosen next is saved on the account switched to
        val title = launch(UserTitleActivity::class.java, nextStarted("title"))
        val titles = title.findViewById<RecyclerView>(R.id.user_title_list)
        waitUntil("titles") { titles.adapter!!.itemCount == 6 }
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out by hand before the holder at position 4 is taken.
        titles.measure(0, 0); titles.layout(0, 0, 1000, 3000)
        titles.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        title.click(R.id.user_title_save)
        waitUntil("title saved") { title.isFinishing }
        // The title is saved on zhangsan_gs only. The account switched away from keeps its own
        // titleId.
        assertTrue(user("zhangsan_gs").contains("\"titleId\":\"t3\""))
        assertTrue(user("13800000001").contains("\"titleId\":\"t1\""))

        // an account without a nickname signs in to the confirmation screen, not stored; once the nickname is saved, the next sign-in completes
        UserManager.clearUser(app)
        logIn("wangwu")
        val sure = launch(UserSureActivity::class.java, nextStarted("confirm"))
        assertEquals("账号：wangwu", sure.text(R.id.user_sure_login_name))
        // At the confirmation step the session is still empty. Saving the nickname sends the user
        // back to a new login screen.
        assertEquals("", UserManager.getUser(app).loginName ?: "")
        sure.type(R.id.user_sure_nick_name, "王五")
        sure.click(R.id.user_sure_ok)
        assertEquals(LoginActivity::class.java.name, nextStarted("login again").component!!.className)
        assertTrue(sure.isFinishing)
        logIn("wangwu")
        assertEquals("王五", UserManager.getUser(app).nickName)
    }

    @Test
    fun rules_refusedFaceKeepsTheUserSignedOut() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.user_name, "13800000002")
        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        // A cancelled face check saves no session, leaves the login screen open and sends no
        // LOGIN_ACTION broadcast.
        assertEquals(Activity.RESULT_CANCELED, face(nextStarted("face"), photo = false))
        assertEquals("", UserManager.getLoginName(app))
        assertFalse(login.isFinishing)
        assertFalse(shadowOf(app).broadcastIntents.any { it.action == "LOGIN_ACTION" })
    }
}
