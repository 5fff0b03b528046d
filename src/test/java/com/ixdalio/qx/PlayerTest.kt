/*
 * Drives the chapter video screen and the course video widget under Robolectric, checking
 * playback, saved progress, pausing, seek limits, call and error events, speed and swipe controls,
 * and the floating audio mode. Each test first registers a fake duration for the one URL with
 * ShadowMediaMetadataRetriever. It then builds the activity or view and reaches the TXVodPlayer
 * inside it by reflection, so it can read isPlaying, currentPlaybackTime and rate directly.
 * Playback time moves only when the main looper is idled through run, so every position check
 * depends on how many seconds the test has idled. tearDown closes the floating audio player after
 * each test.
 */
package com.ixdalio.qx

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer
import com.ixdalio.mediakit.service.FloatActivity
import com.ixdalio.mediakit.storage.getProgress
import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.planmodulekotlin.activity.PlanPlayerActivity
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * A getter, so each use calls RuntimeEnvironment.getApplication and gets the application of
     * the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The single video URL for every test: duration, the intents and getProgress all key on it.
     */
    private val url = "https://media.example/video/c1s2.mp4"

    @After
    fun tearDown() {
        // Runs after every test, failed ones included, so a floating audio player opened by
        // floatingAudioPlayer is closed before the next test.
        MediaKit.closeShadowFloatAudioPlayer()
    }

    /**
     * Registers a duration in milliseconds for url. For example, duration(url, 720) stores
     * "720000", so anything reading METADATA_KEY_DURATION for that source sees a 12-minute video.
     */
    private fun duration(url: String, seconds: Int) = ShadowMediaMetadataRetriever.addMetadata(
        DataSource.toDataSource(url, HashMap()), MediaMetadataRetriever.METADATA_KEY_DURATION, (seconds * 1000).toString())

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task due in that
     * span; player progress and saved positions change only when this is called.
     */
    private fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Reads two private fields in turn: the view's delegate, then that delegate's mTxPlayer. It
     * throws if either field is missing or the delegate is null.
     */
    private fun tx(v: SuperVideoPlayer): TXVodPlayer {
        val delegate = SuperVideoPlayer::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(v)!!
        return delegate.javaClass.getDeclaredField("mTxPlayer").apply { isAccessible = true }.get(delegate) as TXVodPlayer
    }

    /**
     * Launch intent for PlanPlayerActivity with a fixed plan, course and chapter. progress goes in
     * as ARG_PLAY_PROCESS, the starting position, and first as ARG_IS_FIRST_PLAY, which the tests
     * tie to the forward-seek limit. ARG_VIDEO_PREFIX together with url is the key that
     * getProgress and saveProgress use.
     */
    private fun playerIntent(progress: Int, first: Boolean) = Intent(app, PlanPlayerActivity::class.java)
        .putExtra(PlanPlayerActivity.ARG_VIDEO_TITLE, "1.2 欧姆定律").putExtra(PlanPlayerActivity.ARG_VIDEO_PREFIX, "pl1c1c1s2")
        .putExtra(PlanPlayerActivity.ARG_PLAN_ID, "pl1").putExtra(PlanPlayerActivity.ARG_COURSE_ID, "c1")
        .putExtra(PlanPlayerActivity.ARG_CHAPTER_ID, "c1s2").putExtra(PlanPlayerActivity.ARG_VIDEO_PATH, url)
        .putExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, progress).putExtra(PlanPlayerActivity.ARG_IS_FIRST_PLAY, first)

    /** The chapter player plays, saves its position, pauses, limits fast-forward on a first play and returns its progress. */
    @Test
    fun watchChapterVideo() {
        AppTestSupport.useServer()
        duration(url, 720)
        // setup runs create, start and resume, so playback has already begun when the activity is
        // returned.
        val activity = Robolectric.buildActivity(PlanPlayerActivity::class.java, playerIntent(3, true)).setup().get()
        val view = activity.findViewById<SuperVideoPlayer>(R.id.media_plan_player)
        val player = tx(view)
        assertTrue(player.isPlaying)
        run(10)
        // Starting from 3 and idling 10 seconds, the stored value must already exceed 8, so
        // positions are saved during playback and not only on close.
        assertTrue("position saved locally past 5 s", getProgress("pl1c1c1s2", url) > 8)
        // pause / play
        view.findViewById<View>(R.id.pause).performClick()
        assertFalse(player.isPlaying)
        // Kept to show the position stays put: three more idled seconds may not move it by more
        // than 0.01.
        val paused = player.currentPlaybackTime
        run(3)
        assertEquals(paused, player.currentPlaybackTime, 0.01f)
        view.findViewById<View>(R.id.pause).performClick()
        assertTrue(player.isPlaying)
        // a first play can't seek past what was watched, but can seek back
        Thread.sleep(1200); run(1)
        val bar = view.findViewById<SeekBar>(R.id.media_controller_progress)
        // setProgress with animate false does not call the listener, so the listener is called by
        // hand with fromUser true, as a drag would call it. Only about 14 seconds have been
        // watched, so a jump to 600 must land short of 600, while the jump back to 2 is honoured
        // within one second.
        bar.setProgress(600, false)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 600, true)
        assertTrue(player.currentPlaybackTime < 600)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 2, true)
        assertEquals(2f, player.currentPlaybackTime, 1f)
        run(1)
        // close returns the progress to the course page
        view.findViewById<View>(R.id.media_toolbar_close).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getIntExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, -1) in 2..5)
    }

    /** Player events: a call pauses and its end resumes; an error shows its message; the end of the video returns the progress. */
    @Test
    fun playerEventsCallErrorAndEnd() {
        AppTestSupport.useServer()
        // A 12-second video, so the run(14) below is long enough to reach its end.
        duration(url, 12)
        // Progress 0 with first false: playback starts at the beginning.
        val activity = Robolectric.buildActivity(PlanPlayerActivity::class.java, playerIntent(0, false)).setup().get()
        val player = tx(activity.findViewById(R.id.media_plan_player))
        // Each assertion comes straight after setCallState with no idling, so the player has to
        // react to the call state at once.
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        tm.setCallState(TelephonyManager.CALL_STATE_RINGING)
        assertFalse(player.isPlaying)
        tm.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertTrue(player.isPlaying)
        // Fires an event with an error code and a message on the player itself; after one idle
        // second that message must be the latest toast.
        player.fireEvent(-2301, "网络断开")
        run(1)
        assertEquals("网络断开", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Resumed so the 14 idled seconds carry playback past the 12-second end, which must finish
        // the activity and return a position of at least 10.
        player.resume()
        run(14)
        assertTrue("finished at the end", activity.isFinishing)
        assertTrue(shadowOf(activity).resultIntent.getIntExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, -1) >= 10)
    }

    /** A first play starts from the later of the passed and the locally saved position. */
    @Test
    fun firstPlayResumesFromTheLaterSavedPosition() {
        AppTestSupport.useServer()
        duration(url, 720)
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()   // the application is configured
        // Saves 40 seconds under the same prefix and URL that the player intents use.
        com.ixdalio.mediakit.storage.saveProgress("pl1c1c1s2", url, 40)
        // Passed 3, saved 40: playback must start near the later value, 40.
        val activity = Robolectric.buildActivity(PlanPlayerActivity::class.java, playerIntent(3, true)).setup().get()
        assertEquals(40f, tx(activity.findViewById(R.id.media_plan_player)).currentPlaybackTime, 1f)
        // Passed 90, later than the saved 40: playback starts near 90, and the stored value
        // becomes 90.
        val later = Robolectric.buildActivity(PlanPlayerActivity::class.java, playerIntent(90, true)).setup().get()
        assertEquals(90f, tx(later.findViewById(R.id.media_plan_player)).currentPlaybackTime, 1f)
        assertEquals(90, getProgress("pl1c1c1s2", url))
    }

    /** The course video widget: speed only in fullscreen, swipe seeking, back to the small view. */
    @Test
    fun courseVideoWidgetSpeedFullscreenSwipe() {
        duration(url, 720)
        // The +land qualifier makes the configuration landscape, where the speed control is
        // expected to be visible.
        RuntimeEnvironment.setQualifiers("+land")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val video = CourseVideoView(activity)
        activity.setContentView(video)
        // Starts url at position 100 with a title; the swipe below is measured from wherever
        // playback is then.
        video.playCourseVideo(url, 100, "1.2 欧姆定律")
        run(1)
        val player = tx(video)
        val speed = video.findViewById<TextView>(R.id.media_controller_speed)
        assertEquals(View.VISIBLE, speed.visibility)
        // A click steps the rate to 1.25, and a long click sets it back to 1.0.
        speed.performClick()
        assertEquals(1.25f, player.rate)
        speed.performLongClick()
        assertEquals(1.0f, player.rate)
        // swipe right 400 px: 8 s forward
        val surface = video.findViewById<TXCloudVideoView>(R.id.tx_video_view)
        val start = player.currentPlaybackTime
        val t = SystemClock.uptimeMillis()
        // The three events share downTime t and move only along x, from 10 to 410, which makes a
        // horizontal 400 px swipe; the check allows 1.5 s either way.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 410f, 10f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 410f, 10f, 0))
        assertEquals(start + 8, player.currentPlaybackTime, 1.5f)
        // back to portrait: the small view has no speed control
        video.dispatchConfigurationChanged(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(View.GONE, speed.visibility)
    }

    /** Background audio from the player's toolbar: asks for the overlay permission first, then plays in a floating window with a notification until the video plays again. */
    @Test
    fun floatingAudioPlayer() {
        AppTestSupport.useServer()
        duration(url, 720)
        val activity = Robolectric.buildActivity(PlanPlayerActivity::class.java, playerIntent(0, false)).setup().get()
        val view = activity.findViewById<SuperVideoPlayer>(R.id.media_plan_player)
        val audio = view.findViewById<View>(R.id.media_toolbar_open_Audio)
        // With overlays denied, the audio button must pause the video and ask before anything
        // floats.
        ShadowSettings.setCanDrawOverlays(false)
        audio.performClick()
        assertFalse("the video pauses", tx(view).isPlaying)
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Accepting the dialog must start FloatActivity; the looper is idled so the start is
        // recorded before nextStartedActivity is read.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(FloatActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // With the permission granted, the same button starts the floating audio, and after three
        // idle seconds notification 666 must exist.
        ShadowSettings.setCanDrawOverlays(true)
        audio.performClick()
        run(3)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(shadowOf(nm).getNotification(666))
        // the page's play button closes the floating audio; the video goes on from where the audio got to
        view.findViewById<View>(R.id.pause).performClick()
        assertTrue(tx(view).isPlaying)
        assertNull(shadowOf(nm).getNotification(666))
        // At least 2 seconds, because the audio played for about three before the video took over.
        assertTrue(tx(view).currentPlaybackTime >= 2)
        // finish is called directly, and the result intent must still carry the position the audio
        // reached.
        activity.finish()
        assertTrue("the audio position comes back", shadowOf(activity).resultIntent.getIntExtra(PlanPlayerActivity.ARG_PLAY_PROCESS, -1) >= 2)
    }
}
