/*
 * Configures the base video player for course playback. Construction hides the top toolbar and the
 * bottom controls, enables speed control and touch seeking, and keeps the toolbar disabled.
 * Callers use playCourseVideo, which sets the URL and resume position, loads the video, and then
 * sets the page type for the current orientation. Later rotations reapply the page type through
 * onConfigurationChanged.
 */
package com.ixdalio.mediakit.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.View
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.play.video.view.MediaController
import com.ixdalio.mediakit.play.video.view.MediaToolbar
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer

class CourseVideoView : SuperVideoPlayer {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // 隐藏顶部工具栏
        findViewById<MediaToolbar>(R.id.player_toolbar).visibility = View.GONE
        // 隐藏底部控制栏
        findViewById<MediaController>(R.id.player_controller).visibility = View.GONE
        // Kept false so the toolbar stays off unless playCourseVideo receives a non-blank title.
        isMediaToolbarAvailable = false
        // 设置播放器底部可以使用调节播放速率模块
        findViewById<MediaController>(R.id.player_controller).playSpeedEnable = true
        // 设置触屏快进、快退
        setTouchBackForwardAvailable(true)
    }

    /**
     * 設置播放速率調節控件是否可用
     */
    fun enablePlaySpeed(enable: Boolean) {
        findViewById<MediaController>(R.id.player_controller).playSpeedEnable = enable
    }

    /**
     * 設置触屏快进、快退
     */
    fun enableTouchBackForward(enable: Boolean) {
        setTouchBackForwardAvailable(enable)
    }

    /**
     * 启动播放器
     *@param url 视频Url
     *@param position 上次播放到的进度
     *@param title 视频标题，不为空时显示顶部工具栏
     */
    fun playCourseVideo(url: String, position: Int, title: String? = null) {
        setPlayUrl(url, position)
        loadVideo()
        // A null or blank title leaves the toolbar disabled. For example, " " shows nothing, while
        // "Lesson 1" enables the toolbar and passes the text to updateUI.
        title?.let {
            if (it.isNotBlank()) {
                isMediaToolbarAvailable = true
                updateUI(it)
            }
        }
        // This runs at start because onConfigurationChanged only fires on later orientation
        // changes.
        orientationViewSet(context.resources.configuration.orientation)
    }

    override fun checkPlayer() {
        // Always writes "0" as the player type in the default preferences. If the string resource
        // lookup yields null, the key "player_type" is used instead.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(context.getString(R.string.pref_key_player_type) ?: "player_type", "0")
            .apply()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientationViewSet(newConfig.orientation)
    }

    /**
     * 設置播放器是否有快进快车進度限制
     */
    fun firstPlay(open: Boolean = true) {
        findViewById<MediaController>(R.id.player_controller).setFastForwardLimit(open)
    }

    /**
     * 根据横竖屏 设置播放器UI
     */
    private fun orientationViewSet(currentOrientation: Int) {
        // Any orientation other than landscape, including undefined, gets the SHRINK page type.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            /*横屏*/
            setPageType(MediaController.PageType.EXPAND)
        } else {
            /*竖屏*/
            setPageType(MediaController.PageType.SHRINK)
        }
    }

    /**
     * 获取视频总时长
     *@return Int 视频总时长
     */
    fun getVideoDuration(): Int {
        return duration
    }

    /**
     * 获取当前播放进度
     *@return 当前播放进度
     */
    fun getVideoProgress(): Int {
        return progress
    }
}
