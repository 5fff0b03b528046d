package com.ixdalio.qx

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The stand-in server (one per test JVM) and the waits that real HTTP under Robolectric needs. */
object AppTestSupport {
    val server: StubServer by lazy { StubServer.start(0) }

    /** Points the app's Network at the stand-in server. */
    fun useServer(): StubServer {
        Network.networkConfig.hostOverride = server.url()
        return server
    }

    /** Runs the main looper (its clock 50 ms a step) until [done] holds: HTTP replies arrive from OkHttp's threads. */
    fun waitUntil(what: String, seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets the main looper run for [millis], and on while the stand-in server is still answering, so that replies arrive. */
    fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitUntil("the stand-in server to go quiet", 30) { System.currentTimeMillis() >= end && server.quiet(150) }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    fun nextStarted(what: String, seconds: Int = 10): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        waitUntil(what, seconds) { intent = app.nextStartedActivity; intent != null }
        return intent!!
    }

    /** Starts the activity of [intent] as the system would. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Signs [login] in through the app's sign-in call and keeps the session, as the login screen does. */
    fun signedIn(login: String): UserInfoModel {
        var model: UserInfoModel? = null
        ApiUser.signIn("", login, "123456", object : Network.OnResponseModelListener<UserInfoModel> {
            override fun onSuccess(m: UserInfoModel?) { model = m }
            override fun onFailure(status: Int, message: String) = throw AssertionError(message)
            override fun onError(message: String) = throw AssertionError(message)
        })
        waitUntil("signed in") { model != null }
        UserManager.setUser(RuntimeEnvironment.getApplication(), model!!)
        return model!!
    }

    /** [v] and every view under it. */
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}

/** A test against the stand-in server: its store is put back and the session cleared after each test. */
abstract class ServerTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val store get() = AppTestSupport.server.store()
    private lateinit var saved: String

    @Before
    fun useStandIn() { saved = AppTestSupport.useServer().store().snapshot() }

    @After
    fun restoreStandIn() {
        AppTestSupport.settle(0)   // replies still on their way land before the session is cleared
        store.restore(saved)
        UserManager.clearUser(app)
        UserManager.isGetInfo = false
    }
}
