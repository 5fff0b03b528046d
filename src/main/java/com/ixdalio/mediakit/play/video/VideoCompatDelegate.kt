/*
 * Defines one playback API that the player screen uses without knowing the engine behind it.
 * createDelegate reads a stored preference and returns either the web implementation or the Tx
 * native one. Callers call initView first to attach a view and listener, then drive playback
 * through the other methods.
 */
package com.ixdalio.mediakit.play.video

import android.content.Context
import android.preference.PreferenceManager
import android.widget.FrameLayout
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import kotlin.jvm.JvmStatic

abstract class VideoCompatDelegate {

    abstract fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener)

    /** 开始播放 */
    abstract fun startPlay(url: String, position: Int = 0): Int

    /** 暂停播放 */
    abstract fun pausePlay()

    /** 继续播放 */
    abstract fun resumePlay()

    /** 结束播放 */
    abstract fun stopPlay(clearLastImg: Boolean = false)

    /** 拖拽到某个位置 */
    abstract fun seekTo(progress: Int)

    /** 是否正在播放 */
    abstract fun isPlaying(): Boolean

    /** 总时长 */
    abstract fun getDuration(): Int

    /** 当前播放进度 */
    abstract fun getCurrentProgress(): Int

    /** 缓冲进度 */
    abstract fun getBufferProgress(): Int

    /** 设置缓存目录 */
    abstract fun setCacheFolderPath(path: String)

    /** 倍速播放 */
    abstract fun onRateChange(rate: Float)

    companion object {

        @JvmStatic
        fun createDelegate(context: Context): VideoCompatDelegate {
            val playerTypeKey = context.getString(R.string.pref_key_player_type) ?: "player_type"
            // The preference is stored as a string and parsed, so a non-numeric value throws
            // NumberFormatException. A value of 1 selects the web player, and any other number,
            // including the default "0", selects the Tx player.
            val playerType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(playerTypeKey, "0") ?: "0")
            MediaLog.d("setPlayerType = $playerType")
            return if (playerType == 1) {
//                网页播放器
                VideoCompatDelegateImplWeb()
            } else {
//                腾讯原生播放器
                VideoCompatDelegateImplTx(context)
            }
        }
    }

}
