package com.ixdalio.qx

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.ixdalio.qx.AppTestSupport.launch
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.activity.LoginActivity
import com.ixdalio.rx.activity.UserTitleActivity
import com.ixdalio.rx.face.BdFaceLivenessActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = AppTestSupport.server.store()
    private lateinit var saved: String

    @Before
    fun setUp() {
        useServer()
        saved = store.snapshot()
    }

    @After
    fun tearDown() {
        store.restore(saved)
        UserManager.clearUser(app)
        UserManager.isGetInfo = false
    }

    private fun <T : Activity> T.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun <T : Activity> T.click(id: Int) = findViewById<android.view.View>(id).performClick()

    /** Runs the face screens the app opened with [authorize]: agree, the liveness step, a camera photo. Returns the result code. */
    private fun passFace(authorize: Intent): Int {
        assertEquals(FaceAuthorizeActivity::class.java.name, authorize.component!!.className)
        val screen = launch(FaceAuthorizeActivity::class.java, authorize)
        screen.click(R.id.to_authorize)
        val livenessIntent = nextStarted("liveness")
        val liveness = launch(BdFaceLivenessActivity::class.java, livenessIntent)
        val camera = shadowOf(liveness).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        shadowOf(liveness).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        waitUntil("face answer") { liveness.isFinishing }
        val code = shadowOf(liveness).resultCode
        shadowOf(screen).receiveResult(livenessIntent, code, shadowOf(liveness).resultIntent)
        return code
    }

    @Test
    fun job1_passwordLoginWithAreaAndFaceCheck() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val spinner = login.findViewById<Spinner>(R.id.loginSpinner)
        waitUntil("areas") { spinner.adapter?.count == 3 }
        spinner.setSelection(1)
        waitUntil("area chosen") { GlobalCache.getInstance().platformId == 2 }

        login.click(R.id.sign_in_button)
        assertEquals(login.getString(R.string.forgot_username_null_tip), login.findViewById<EditText>(R.id.user_name).error)
        login.type(R.id.user_name, "13800000001")
        login.click(R.id.sign_in_button)
        assertEquals(login.getString(R.string.forgot_password_null_tip), login.findViewById<EditText>(R.id.password).error)

        login.type(R.id.password, "123456")
        login.click(R.id.sign_in_button)
        assertEquals(Activity.RESULT_OK, passFace(nextStarted("face check")))
        assertEquals("13800000001", UserManager.getUser(app).loginName)
        assertEquals(2, PreferenceUtils(app).platformId)
        assertTrue(login.isFinishing)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "LOGIN_ACTION" })
    }
}
