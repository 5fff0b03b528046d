/*
 * Adapts a TXVodPlayer to VideoCompatDelegate. initView inflates the video layout into the given
 * root, binds the player to it, and applies the hardware-decode preference, the config and
 * autoplay. After that, the control methods forward straight to the player. SDK events come back
 * through mPlayVodListener, which maps numeric codes onto the OnPlayerCompatListener constants,
 * and touches on the video view go through mOnTouchVideoListener. Both forward only once initView
 * has stored playerListener.
 */
package com.ixdalio.mediakit.play.video

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

class VideoCompatDelegateImplTx(context: Context) : VideoCompatDelegate() {

    private val mTxPlayer = TXVodPlayer(context)
    /**
     * setCacheFolderPath writes into this same object, which initView passes to the player.
     */
    private val playConfig = TXVodPlayConfig()
    private var playerListener: OnPlayerCompatListener? = null

    private val mOnTouchVideoListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Returns false when no listener is set, so the touch is left unhandled.
            return playerListener?.onTouchEvent(event) ?: false
        }
    }

    private val mPlayVodListener = object : ITXVodPlayListener {
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            MediaLog.d("receive event: $event , ${param.getString("EVT_MSG")}")
            val progress: Int
            val duration: Int
            val playable: Int
            // Codes not listed here are only logged, or toasted if negative.
            when (event) {
                -2303 -> {
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_FILE_NOT_FOUND)
                }

                -2301 -> {
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_NET_DISCONNECT)
                }

                2013 -> { //视频准备就绪
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_PREPARED)
                }
                2014 -> { //视频播放loading结束
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING_END)
                }
                2003 -> { //视频播放第一帧
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_FIRST_FRAME)
                }
                2004 -> {
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_BEGIN)
                }
                2005 -> { //视频播放进度
                    // Millisecond values are cut to whole seconds, so 65432 ms becomes 65.
                    progress = param.getInt("EVT_PLAY_PROGRESS_MS") / 1000
                    duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000
                    playable = param.getInt("EVT_PLAYABLE_DURATION_MS") / 1000

                    MediaLog.d("onPlayEvent: progress=$progress duration=$duration playable=$playable")

                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_PROGRESS, progress, duration)

                    // Returning here skips the error toast below for every progress event.
                    return
                }
                2006 -> { //视频播放结束
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_END)
                }
                2007 -> { //视频播放loading
                    playerListener?.onPlayEvent(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING)
                }
            }
            // Negative codes show the SDK message as a toast, including the two codes already
            // mapped above.
            if (event < 0) {
                Toast.makeText(context, param.getString("EVT_MSG"), Toast.LENGTH_SHORT).show()
            }
        }

        override fun onNetStatus(player: TXVodPlayer, status: Bundle) {
        }
    }

    override fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener) {
        this.playerListener = playerListener
        val context = rootView.context
        // Inflating with rootView as parent attaches the layout and returns rootView itself, so
        // the lookups search the root.
        val inflate = LayoutInflater.from(context).inflate(R.layout.compat_view_player_tx, rootView)
        val video = inflate.findViewById<TXCloudVideoView>(R.id.tx_video_view)
        video.setOnTouchListener(mOnTouchVideoListener)

        val txPlayer = mTxPlayer
        txPlayer.setRenderMode(1)
        txPlayer.setPlayerView(inflate.findViewById<TXCloudVideoView>(R.id.tx_video_view)) //设置显示video的View
        txPlayer.setVodListener(mPlayVodListener)
        val hardwareKey = context.getString(R.string.pref_key_hardware_decode)
        // Hardware decoding is on unless the preference has been turned off.
        val enable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(hardwareKey, true)
        txPlayer.enableHardwareDecode(enable)
        MediaLog.d("enableHardwareDecode = $enable")
        txPlayer.setConfig(playConfig)
        // With autoplay set, startPlay begins playback without a separate resume.
        txPlayer.setAutoPlay(true)
    }

    override fun startPlay(url: String, position: Int): Int {
        val txPlayer = mTxPlayer
        // position is passed as the start time, converted to Float.
        txPlayer.setStartTime(position.toFloat())
        return txPlayer.startPlay(url)
    }

    override fun pausePlay() {
        mTxPlayer.pause()
    }


    override fun resumePlay() {
        mTxPlayer.resume()
    }

    override fun stopPlay(clearLastImg: Boolean) {
        mTxPlayer.stopPlay(clearLastImg)
    }

    override fun seekTo(progress: Int) {
        mTxPlayer.seek(progress)
    }

    override fun isPlaying(): Boolean = mTxPlayer.isPlaying

    /**
     * The player's duration is truncated toward zero when converted to Int.
     */
    override fun getDuration(): Int = mTxPlayer.duration.toInt()

    override fun getCurrentProgress(): Int = mTxPlayer.currentPlaybackTime.toInt()

    override fun getBufferProgress(): Int = mTxPlayer.bufferDuration.toInt()

    override fun setCacheFolderPath(path: String) {
        // A blank path only logs, and leaves the config untouched.
        if (path.isNotBlank()) {
// 设置点播文件的本地缓存目录
            playConfig.setCacheFolderPath(path)
            // The cache is limited to a single item.
            playConfig.setMaxCacheItems(1)
        } else
            MediaLog.d("缓存目录地址为空")
    }

    override fun onRateChange(rate: Float) {
        mTxPlayer.setRate(rate)
    }

}
