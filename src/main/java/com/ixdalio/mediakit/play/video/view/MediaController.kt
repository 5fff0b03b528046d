/*
 * Draws the playback control bar from view_media_controller and turns its clicks and seek-bar
 * drags into calls on a MediaControlImpl that the owner sets. The owner pushes playback state back
 * in through the setters, which change the seek bar, time text, play icon and which buttons are
 * visible. playMaxProgress tracks the furthest progress pushed in, and when fastForwardLimit is
 * on, user drags beyond it are snapped back. Picture-in-picture controls are wired only on API 26+
 * with MediaKit.enablePictureInPicture, and playback speed is cycled by the shared
 * SpeedController.
 */
package com.ixdalio.mediakit.play.video.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.play.video.util.TCUtils

class MediaController : FrameLayout, SeekBar.OnSeekBarChangeListener {

    /**
     * EXPAND hides the expand button, shows the picture-in-picture button where allowed, and shows
     * the speed button when playSpeedEnable is true.
     */
    enum class PageType {
        EXPAND, SHRINK
    }

    enum class PlayState {
        PLAY, PAUSE
    }

    enum class ProgressState {
        START, DOING, STOP
    }

    interface MediaControlImpl {
        fun onPlayTurn()
        fun onPageTurn()
        fun onProgressTurn(state: ProgressState, progress: Int)
        fun onPipTurn()
        fun onRateChange(rate: Float)
    }

    var playSpeedEnable: Boolean = false
    /**
     * Raised only by setProgressBar, and reset by resetPlayMaxProgress and playFinish.
     */
    private var playMaxProgress = 0//播放中的最大值，暂时用于限制快进
    private var fastForwardLimit = false//是否限制视频快进,true为限制;false为不限制
    /**
     * Every call on it is null-safe, so controls do nothing until setMediaControl is called.
     */
    internal var mMediaControl: MediaControlImpl? = null
    fun setMediaControl(mediaControl: MediaControlImpl) {
        mMediaControl = mediaControl
    }
    fun resetPlayMaxProgress() {
        playMaxProgress = 0
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    /**
     * 初始化view
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.view_media_controller, this)
        initData()
    }

    //声明回调方法，当进度改变时，对应同步播放画面
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromUser: Boolean) {
        // Example: with the limit on and playMaxProgress 30, a drag to 50 sets the bar back to 30;
        // that programmatic set re-enters here with isFromUser false, so no DOING event is sent.
        if (isFromUser && fastForwardLimit && progress > playMaxProgress) {
            seekBar.progress = playMaxProgress
            return
        }
        if (isFromUser) {
            mMediaControl?.onProgressTurn(ProgressState.DOING, progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // START and STOP always pass 0; only DOING carries the position.
        mMediaControl?.onProgressTurn(ProgressState.START, 0)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mMediaControl?.onProgressTurn(ProgressState.STOP, 0)
    }

    /**
     * 精简模式
     */
    fun forceLandscapeMode() {
        findViewById<ImageView>(R.id.media_controller_expand)?.visibility = View.GONE
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && MediaKit.enablePictureInPicture) {
            findViewById<ImageView>(R.id.media_controller_pip)?.visibility = View.VISIBLE
        }
    }

    /**
     * 设置播放进度
     */
    fun setProgressBar(duration: Int, progress: Int, secondProgress: Int) {
        // Max is taken first, so seeking back keeps the earlier high point: max 40 with progress
        // 20 stays 40, and dragging up to 40 is still allowed.
        playMaxProgress = Math.max(playMaxProgress, progress)
        // max is set before progress so the new progress is not clamped to the old max.
        findViewById<SeekBar>(R.id.media_controller_progress)?.max = duration
        findViewById<SeekBar>(R.id.media_controller_progress)?.progress = progress
        findViewById<SeekBar>(R.id.media_controller_progress)?.secondaryProgress = secondProgress
    }

    /**
     * 设置播放状态
     */
    fun setPlayState(playState: PlayState) {
        findViewById<ImageView>(R.id.pause)?.setImageResource(if (playState == PlayState.PLAY) R.drawable.ic_vod_pause_normal else R.drawable.ic_vod_play_normal)
    }

    fun setPageType(pageType: PageType) {
        // The picture-in-picture button is shown only in EXPAND, and only on API 26+ with the
        // MediaKit flag.
        findViewById<ImageView>(R.id.media_controller_expand)?.visibility = if (pageType == PageType.EXPAND) GONE else VISIBLE
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && MediaKit.enablePictureInPicture) {
            findViewById<ImageView>(R.id.media_controller_pip)?.visibility = if (pageType == PageType.SHRINK) GONE else VISIBLE
        }
        if (playSpeedEnable && pageType == PageType.EXPAND) {
            findViewById<TextView>(R.id.media_controller_speed)?.let { speedView ->
                speedView.visibility = VISIBLE
                // On every switch to EXPAND, the long-click path resets the speed to 1.0x and
                // reports it; the listeners set below replace any earlier ones.
                mMediaControl?.onRateChange(SpeedController.onSpeedLongClick(speedView.findViewById(R.id.media_controller_speed)))
                speedView.setOnClickListener {
                    mMediaControl?.onRateChange(SpeedController.onSpeedClick(speedView.findViewById(R.id.media_controller_speed)))
                }
                speedView.setOnLongClickListener {
                    mMediaControl?.onRateChange(SpeedController.onSpeedLongClick(speedView.findViewById(R.id.media_controller_speed)))
                    true
                }
            }
        } else {
            // SHRINK, or a disabled speed option, hides the speed button.
            findViewById<TextView>(R.id.media_controller_speed)?.visibility = GONE
        }
    }

    fun setPlayProgressTxt(nowSecond: Int, allSecond: Int) {
        findViewById<TextView>(R.id.time_pos)?.text = TCUtils.formattedTime(nowSecond)
        findViewById<TextView>(R.id.time_duration)?.text = TCUtils.formattedTime(allSecond)
    }

    /**
     * 播放结束，恢复初始值
     */
    fun playFinish(allTime: Int) {
        // Both the bar and playMaxProgress go back to 0, so the fast-forward limit starts over for
        // the next play.
        findViewById<SeekBar>(R.id.media_controller_progress)?.progress = 0
        playMaxProgress = 0
        setPlayProgressTxt(0, allTime)
        setPlayState(PlayState.PAUSE)
    }

    private fun initData() {
        //设置进度监听
        findViewById<SeekBar>(R.id.media_controller_progress)?.setOnSeekBarChangeListener(this)
        //切换播放与暂停
        findViewById<ImageView>(R.id.pause)?.setOnClickListener {
            mMediaControl?.onPlayTurn()
        }
        //点击按钮，切换大屏小屏
        findViewById<ImageView>(R.id.media_controller_expand)?.setOnClickListener {
            mMediaControl?.onPageTurn()
        }
        //点击按钮，是否开启画中画
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && MediaKit.enablePictureInPicture) {
            findViewById<ImageView>(R.id.media_controller_pip)?.setOnClickListener {
                mMediaControl?.onPipTurn()
            }
        }

        // Starts shrunk and paused, which also hides the speed button.
        setPageType(PageType.SHRINK)
        setPlayState(PlayState.PAUSE)
    }

    fun updateUI() {
        setPlayState(PlayState.PLAY)
    }

    fun setFastForwardLimit(isLimit: Boolean) {
        fastForwardLimit = isLimit
    }

    /**
     * A single object shared by all MediaController instances, so the speed index carries over
     * between them.
     */
    internal object SpeedController {
        private val showText = arrayListOf("1.0x", "1.25x", "1.5x", "2.0x")
        private val showValue = arrayListOf(1f, 1.25f, 1.5f, 2f)
        /**
         * Counts clicks since the last long click; the modulo turns it into an index, e.g. 5
         * clicks gives 5 % 4 = 1, which is "1.25x" and 1.25f.
         */
        private var speedClickTimes = 0
        fun onSpeedClick(speedView: TextView?): Float {
            speedClickTimes += 1
            return onSpeedChange(speedView)
        }

        fun onSpeedLongClick(speedView: TextView?): Float {
            speedClickTimes = 0
            return onSpeedChange(speedView)
        }

        private fun onSpeedChange(speedView: TextView?): Float {
            // showText and showValue have the same length and order, so the same index picks a
            // label and its matching rate.
            val showText = showText[speedClickTimes % this.showText.size]
            speedView?.text = showText
            // The toast needs a context, so it is skipped when speedView is null, and the rate is
            // still returned.
            speedView?.context?.let { context ->
                Toast.makeText(context, context.getString(R.string.media_format_open_keynote, showText), Toast.LENGTH_SHORT).show()
            }
            return showValue[speedClickTimes % this.showValue.size]
        }

    }

}
