/*
 * Hosts a TXVodPlayer that renders into an inflated video view, forwards its events to optional
 * listener lambdas, and shows an ongoing notification while playing. Construction registers the
 * event listener, applies the hardware-decode preference and enables autoplay, so startPlay alone
 * begins playback. A start event posts the notification, and stopPlay or event 2006 removes it.
 * Event 2006 also destroys the FloatWindow and calls onPlayStopListener.
 */
package com.ixdalio.mediakit.ui.widget

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.service.FloatWindow
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

class PlanFloatVideoView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
    companion object {
        private const val PLAY_NOTIFICATION_ID = 666
        private const val PLAY_CHANNEL_ID = "MediaKit"
        private const val PLAY_CHANNEL_NAME = "后台播放通知"
    }

    /**
     * 当前播放文件名或ID
     */
    var videoName: String? = null

    var onPlayStartListener: (() -> Unit)? = null
    // Receives progress and duration in whole seconds, truncated from milliseconds.
    var onPlayListener: ((Int, Int) -> Unit)? = null
    var onPlayStopListener: (() -> Unit)? = null

    private val mTxPlayer = TXVodPlayer(context)
    // The single listener registered in init; every player event for this view arrives here.
    private val mPlayVodListener = object : ITXVodPlayListener {
        override fun onNetStatus(player: TXVodPlayer, status: Bundle) {

        }

        /**
         * 播放状态
         */
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            MediaLog.d("receive event: $event , ${param.getString("EVT_MSG")}")
            when (event) {
                2005 -> {
                    //播放进度（毫秒）
                    val progress = param.getInt("EVT_PLAY_PROGRESS_MS") / 1000//播放时间 - 转换成秒
                    val duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000//播放时长 - 转换成秒
                    // Used only in the log line below and not passed to any listener.
                    val playable = param.getInt("EVT_PLAYABLE_DURATION_MS") / 1000//缓冲时间 - 转换成秒
                    MediaLog.d("onPlayEvent: progress=$progress duration=$duration playable=$playable")
                    onPlayListener?.invoke(progress, duration)
                }
                //视频播放开始
                2003 -> {
                    onPlayStartListener?.invoke()
                    sendNotification()
                }
                2006 -> {
                    // Stops without clearing the last frame, then destroys the float window before
                    // telling the stop listener.
                    stopPlay(false)
                    FloatWindow.destroy()
                    onPlayStopListener?.invoke()
                    cancelNotification()
                }
            }
            // Negative event codes are shown to the user as a short toast of the event message,
            // regardless of the when branches above.
            if (event < 0) {
                Toast.makeText(context, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show()
            }
        }
    }

    init {
        init()
    }

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.compat_view_player_tx, this)
        //初始化播放控制器
        mTxPlayer.apply {
            setRenderMode(1)
            setPlayerView(view.findViewById<TXCloudVideoView>(R.id.tx_video_view))
            //监听播放状态
            setVodListener(mPlayVodListener)
            //硬解
            PreferenceManager.getDefaultSharedPreferences(context).apply {
                // Hardware decoding is on by default when the preference has never been set.
                val isHardware = getBoolean(context.getString(R.string.pref_key_hardware_decode), true)
                enableHardwareDecode(isHardware)
                MediaLog.d("enableHardwareDecode = $isHardware")
            }
            //播放配置项
            val playConfig = TXVodPlayConfig()
            setConfig(playConfig)
            // Autoplay is enabled so that startPlay alone begins playback.
            setAutoPlay(true)
        }
    }

    /**
     * 发送播放通知
     */
    private fun sendNotification() {
        val builder = NotificationCompat.Builder(context, PLAY_CHANNEL_ID)
        builder.apply {
            setSmallIcon(R.drawable.ic_vod_play_normal)
            setContentTitle("正在播放")
            // videoName is read when the notification is sent, so set it before playback starts if
            // the name should appear.
            setContentText(videoName)
            setPriority(NotificationCompat.PRIORITY_DEFAULT)
            setOngoing(true)
        }
        val notificationManager = NotificationManagerCompat.from(context)
        // Channels exist only from Android O onward. Creating a channel whose ID already exists
        // does not add a duplicate, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    PLAY_CHANNEL_ID,
                    PLAY_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // The fixed ID means each start replaces the previous notification instead of adding
        // another.
        notificationManager.notify(PLAY_NOTIFICATION_ID, builder.build())
    }

    /**
     * 取消播放通知
     */
    private fun cancelNotification() {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.cancel(PLAY_NOTIFICATION_ID)
    }

    fun startPlay(url: String) {
        mTxPlayer.startPlay(url)
    }

    fun stopPlay(clearLastImg: Boolean) {
        mTxPlayer.stopPlay(clearLastImg)
        cancelNotification()
    }

    fun seekTo(progress: Int) {
        mTxPlayer.seek(progress)
    }
}
