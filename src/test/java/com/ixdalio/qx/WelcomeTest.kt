/*
 * Checks the welcome screen's launch decisions against the store of the server returned by
 * useServer: the agreement dialog, whether the token is synced again, the update dialog, when a
 * fullscreen ad is shown, where ad clicks lead, and how analytics are stored. setUp clears static
 * state so each test behaves like a cold start, and tearDown undoes the store settings that tests
 * change. Helpers seed preferences before an activity is built. Each test reads which screen would
 * open from Robolectric's record of started intents rather than running it.
 */
package com.ixdalio.qx

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import com.google.gson.Gson
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.qx.AppTestSupport.nextStarted
import com.ixdalio.qx.AppTestSupport.useServer
import com.ixdalio.qx.AppTestSupport.waitUntil
import com.ixdalio.rx.activity.AdActivity
import com.ixdalio.rx.activity.MainActivity
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.rongxueanalytics.db.DBHelper
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.saveToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    /**
     * These are getters, so every access looks up the current application and store again.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = AppTestSupport.server.store()

    @Before
    fun setUp() {
        useServer()
        // the ad throttle and the parsed ad lists are process-wide: each test starts as a fresh launch
        WelcomeActivity::class.java.getDeclaredField("adTimestamp").apply { isAccessible = true }.setLong(null, 0L)
        AdsUtil.fullscreenAd.clear()
    }

    @After
    fun tearDown() {
        store.setLatestBuild(1007, 1000)
        store.setAdEnabled("ad1", false)
    }

    /**
     * Records the agreement and last version 1007, which matches the build that tearDown restores,
     * so the welcome screen skips both dialogs.
     */
    private fun agreed() = PreferenceUtils(app).run { saveProtocol(true); saveLastVersion(1007) }

    /**
     * savetime is in epoch milliseconds, shifted back by secondsAgo; with expires 3600, a value of
     * 1000 gives a token still within its lifetime and 4000 gives one past it.
     */
    private fun freshToken(secondsAgo: Long) = saveToken(app, Gson().fromJson(
        """{"id":"t1","expires":3600,"savetime":${System.currentTimeMillis() - secondsAgo * 1000}}""", Token::class.java))

    private fun ad(json: String) = Gson().fromJson(json, AdModel::class.java)

    @Test
    fun freshInstallAgreesThenSyncsAndReachesMain() {
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitUntil("the agreement dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.cancel_button).performClick()
        // Cancel does not dismiss the dialog; only the positive button goes on.
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.positive_button).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
        assertTrue(PreferenceUtils(app).protocol)
        assertNotNull("sync config saved the server's token", PreferenceUtils(app).token)
    }

    @Test
    fun freshTokenSkipsSyncAndStaleTokenSyncs() {
        agreed()
        freshToken(1000)
        // The savetime before launch is kept so the test can tell whether a new token was saved.
        val saved = PreferenceUtils(app).token.savetime
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
        assertEquals("no sync: the saved token stays", saved, PreferenceUtils(app).token.savetime)

        freshToken(4000)
        val stale = PreferenceUtils(app).token.savetime
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
        assertTrue("synced: a new token was saved", PreferenceUtils(app).token.savetime > stale)
    }

    @Test
    fun newerBuildShowsTheUpdateDialogAndLaterGoesOn() {
        agreed()
        store.setLatestBuild(1008, 1000)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitUntil("the update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // peekNextStartedActivity does not consume the record, so this checks that nothing starts
        // while the dialog is open.
        assertNull("no screen yet", shadowOf(app).peekNextStartedActivity())
        dialog.findViewById<Button>(R.id.update_next_button).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
    }

    @Test
    fun fullscreenAdShowsBeforeMainOnceCached() {
        agreed()
        store.setAdEnabled("ad1", true)
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // The first launch consumes its own start record and fetches the ad; only the second
        // launch is expected to open the ad screen.
        nextStarted("the first launch")
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val intent = nextStarted("the ad screen")
        assertEquals(AdActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        // Advancing the main looper by 4 seconds runs the ad screen's delayed steps so that it
        // moves on to MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, nextStarted("main").component!!.className)
    }

    @Test
    fun adClickOpensWebPagesWithTheLoginName() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // For internal_url, login_name is added to the existing query with an & and an empty value
        // here, and the URL goes to WebActivity under the "Url" extra.
        WelcomeActivity.adClick(ad("""{"id":"ad2","type":"internal_url","businessData":"https://h5.example/a?x=1"}"""), activity)
        val web = nextStarted("web page")
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://h5.example/a?x=1&login_name=", web.getStringExtra("Url"))

        WelcomeActivity.adClick(ad("""{"type":"external_url","businessData":"https://h5.example/b"}"""), activity)
        // external_url is handed to an ACTION_VIEW intent instead of WebActivity.
        val view = nextStarted("browser")
        assertEquals(Intent.ACTION_VIEW, view.action)

        WelcomeActivity.adClick(ad("""{"type":" "}"""), activity)
        // nextStartedActivity consumes the record, so null means the blank type started nothing.
        assertNull("a blank type goes nowhere", shadowOf(app).nextStartedActivity)
    }

    @Test
    fun pageVisitsAndEventsAreStored() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // A resume followed by a pause with the same page name records one page visit row.
        RXAnalyties.onResume(activity, "测试页")
        RXAnalyties.onPause(activity, "测试页")
        RXAnalyties.onEvent(activity, "I10_A", "c1")
        val db = DBHelper.getHelper(app)
        // queryForAll reads every stored row, so rows left over from earlier runs in the same
        // database would also match.
        assertTrue(db.rxPageDao.queryForAll().any { it.pageName == "测试页" })
        assertTrue(db.rxEventDao.queryForAll().any { it.eventName == "I10_A" && it.value == "c1" })
    }
}
