/*
 * Pauses the attached video delegate when a call rings or is answered, and resumes it when the
 * line goes idle unless the app looks to be in the background. The class is both a call-state
 * listener and an activity lifecycle callback. startListen registers both with appApplication and
 * stopListen removes both, so the two calls belong in pairs. activityCount rises on each resume
 * and falls on each stop, and the call handler reads it before resuming.
 */
package com.ixdalio.mediakit.listener

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.appApplication
import com.ixdalio.mediakit.play.video.VideoCompatDelegate

/** 来电监听器 */
class MediaPhoneStateListener : PhoneStateListener(), Application.ActivityLifecycleCallbacks {

    /**
     * A resume followed by a stop returns the count to 0, so it goes below zero only when more
     * stops than resumes have been seen, for example a stop for an activity that was resumed
     * before listening began (0 - 1 = -1).
     */
    private var activityCount = 0

    fun isInBackground(): Boolean {
        return activityCount < 0
    }

    /**
     * While this is null, call-state changes are only logged.
     */
    var delegate: VideoCompatDelegate? = null

    fun startListen() {
        MediaLog.d("startListen")
        // If appApplication is null, the cast yields null and nothing is registered.
        val manager = appApplication?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        manager?.listen(this, PhoneStateListener.LISTEN_CALL_STATE)
        appApplication?.registerActivityLifecycleCallbacks(this)
    }

    fun stopListen() {
        MediaLog.d("stopListen")
        val manager = appApplication?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        manager?.listen(this, PhoneStateListener.LISTEN_NONE)
        appApplication?.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        super.onCallStateChanged(state, incomingNumber)
        // A local copy lets the null check on the mutable property smart-cast for the call below.
        val mDelegate = delegate
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                MediaLog.d("CALL_STATE_IDLE")
                // With a count of -1, the video stays paused after the call ends.
                if (activityCount >= 0 && mDelegate != null) {
                    mDelegate.resumePlay()
                }
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                MediaLog.d("CALL_STATE_RINGING")
                mDelegate?.pausePlay()
            }
            // An answered or outgoing call pauses playback the same way as ringing.
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                MediaLog.d("CALL_STATE_OFFHOOK")
                mDelegate?.pausePlay()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        MediaLog.d("activity=$activity  savedInstanceState=$savedInstanceState")
    }

    override fun onActivityPaused(activity: Activity) {
        MediaLog.d("activity=$activity")
    }

    override fun onActivityDestroyed(activity: Activity) {
        MediaLog.d("activity=$activity")
    }

    override fun onActivityResumed(activity: Activity) {
        MediaLog.d("activity=$activity")
        activityCount++
        MediaLog.d("onActivityResumed$activityCount")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        MediaLog.d("activity=$activity  outState=$outState")
    }

    override fun onActivityStarted(activity: Activity) {
        MediaLog.d("activity=$activity")
    }

    override fun onActivityStopped(activity: Activity) {
        MediaLog.d("activity=$activity")
        activityCount--
        MediaLog.d("onActivityStopped$activityCount")
    }
}
