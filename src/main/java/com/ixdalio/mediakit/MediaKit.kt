/*
 * Configures the player's global settings and opens one floating player window after two checks.
 * openShadowFloatAudioPlayer first closes any player it opened before, then checks a permission on
 * API 23 and above, asking through a dialog and FloatActivity.request if it is missing.
 * checkNotification then requires notifications to be enabled, and openFloatWindow builds a
 * PlanFloatVideoView, starts playback and shows it through FloatWindow. The view is kept only
 * through a weak reference, which closeShadowFloatAudioPlayer uses to stop playback before
 * destroying the window. showMediaLog controls both the TXLiveBase console and MediaLog output.
 */
package com.ixdalio.mediakit

import android.app.Application
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.animation.BounceInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.ixdalio.mediakit.service.FloatActivity
import com.ixdalio.mediakit.service.FloatWindow
import com.ixdalio.mediakit.service.PermissionListener
import com.ixdalio.mediakit.service.Util
import com.ixdalio.mediakit.storage.clearProgress
import com.ixdalio.mediakit.ui.widget.PlanFloatVideoView
import com.tencent.rtmp.TXLiveBase
import java.lang.ref.WeakReference

class MediaKit {
    companion object {
        @JvmStatic
        var showMediaLog = false
            set(value) {
                field = value
                TXLiveBase.setConsoleEnabled(field)
            }
        @JvmStatic
        var enablePictureInPicture: Boolean = false

        /**
         * Call this before setting showMediaLog to true, because it turns the SDK console off
         * without changing the flag.
         */
        @JvmStatic
        fun config(application: Application) {
            setAppApplication(application)
            TXLiveBase.setConsoleEnabled(false)
        }

        @JvmStatic
        fun clearProgressRecord(){
            clearProgress()
        }

        /**
         * This also works when nothing is open: the null-safe calls then do nothing, and only
         * FloatWindow.destroy() runs.
         */
        @JvmStatic
        fun closeShadowFloatAudioPlayer() {
            weakPlanFloatVideoView?.get()?.stopPlay(true)
            weakPlanFloatVideoView?.clear()
            weakPlanFloatVideoView = null
            FloatWindow.destroy()
        }

        /**
         * The window opens only when notifications are enabled. Otherwise a dialog's positive
         * button opens the settings screen, and nothing is retried afterwards, so the caller must
         * start the player again.
         */
        internal fun checkNotification(
            compatActivity: AppCompatActivity,
            url: String,
            progress: Int,
            playName: String? = null,
            onPlayStart: (() -> Unit)? = null,
            onPlay: ((s: Int, ms: Int) -> Unit)? = null,
            onPlayStop: (() -> Unit)? = null
        ) {
            if (NotificationManagerCompat.from(compatActivity).areNotificationsEnabled()) {
                openFloatWindow(
                    compatActivity,
                    url,
                    progress,
                    playName,
                    onPlayStart,
                    onPlay,
                    onPlayStop
                )
            } else {
                AlertDialog.Builder(compatActivity)
                    .setTitle("提示")
                    .setMessage("使用此功能需要您打开通知\n\n继续使用请点击“去设置”，前往设置页面开启授权。\n放弃使用请点击“取消”。")
                    .setPositiveButton("去设置") { _, _ ->
                        compatActivity.startActivity(
                            Intent().apply {
                                // This standard action opens the general application settings
                                // list, not this app's own details page.
                                action = Settings.ACTION_APPLICATION_SETTINGS
                            }
                        )
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }

        }

        @JvmStatic
        fun openShadowFloatAudioPlayer(
            compatActivity: AppCompatActivity,
            url: String,
            progress: Int,
            videoName: String? = null,
            onPlayStart: (() -> Unit)? = null,
            onPlay: ((s: Int, ms: Int) -> Unit)? = null,
            onPlayStop: (() -> Unit)? = null
        ) {
            // Closing first means a new call replaces any player this class opened earlier instead
            // of adding a second one.
            closeShadowFloatAudioPlayer()
            // Below API 23 the permission counts as granted without any check.
            val isHasPermission = if (Build.VERSION.SDK_INT >= 23) {
                Util.hasPermission(compatActivity)
            } else {
                true
            }
            if (isHasPermission) {
                checkNotification(
                    compatActivity,
                    url,
                    progress,
                    videoName,
                    onPlayStart,
                    onPlay,
                    onPlayStop
                )
            } else {
                val alertDialog =
                    AlertDialog.Builder(compatActivity).setTitle("提示").setMessage(
                        "使用此功能需要您的授权\n\n" +
                                "继续使用请点击“去设置”，前往设置页面开启授权。\n" +
                                "放弃使用请点击“取消”。"
                    )
                        .setPositiveButton(
                            "去设置"
                        ) { _, _ ->
                            FloatActivity.request(
                                compatActivity,
                                object : PermissionListener {
                                    // Once the request reports success, the same arguments
                                    // continue into the notification check, so both checks must
                                    // pass before a window opens.
                                    override fun onSuccess() {
                                        checkNotification(
                                            compatActivity,
                                            url,
                                            progress,
                                            videoName,
                                            onPlayStart,
                                            onPlay,
                                            onPlayStop
                                        )
                                    }

                                    override fun onFail() {
                                    }
                                }
                            )
                        }.setNegativeButton("取消", null).create()
                alertDialog.show()
            }

        }


        private fun openFloatWindow(
            compatActivity: AppCompatActivity,
            url: String,
            progress: Int,
            playName: String? = null,
            onPlayStart: (() -> Unit)? = null,
            onPlay: ((s: Int, ms: Int) -> Unit)? = null,
            onPlayStop: (() -> Unit)? = null
        ) {

            // Any existing window is destroyed first, so the build below never runs while an older
            // window is still there.
            if (FloatWindow.get() != null) {
                FloatWindow.destroy()
            }
            val planView = PlanFloatVideoView(compatActivity)
            planView.onPlayListener = onPlay
            planView.onPlayStopListener = onPlayStop
            planView.onPlayStartListener = onPlayStart
            planView.videoName = playName
            // This is written only while showMediaLog is true.
            MediaLog.d("url=$url progress=$progress")
            planView.startPlay(url)
            // Only a positive progress causes a seek. A value of 0 or a negative value plays from
            // the start.
            if (progress > 0) {
                planView.seekTo(progress)
            }
            // A weak reference keeps the companion object from holding the view, so
            // closeShadowFloatAudioPlayer may find it already collected.
            weakPlanFloatVideoView = WeakReference(planView)
            // The window is built with the application context rather than the activity.
            FloatWindow.with(compatActivity.applicationContext)
                .setView(planView)
                .setWidth(1)
                .setHeight(1)
                .setX(0)
                .setY(0)
                .setMoveType(3)
                .setFilter(false)
                .setMoveStyle(500, BounceInterpolator())
                .build()
            FloatWindow.get().show()

        }

        /**
         * This is null before the first open and after each close.
         */
        private var weakPlanFloatVideoView: WeakReference<PlanFloatVideoView>? = null
        @JvmStatic
        var REQUEST_PLAN_PLAYER_ACTIVITY = 1311
            /**
             * Callers outside the companion object can read this value but cannot change it.
             */
            private set

    }
}
