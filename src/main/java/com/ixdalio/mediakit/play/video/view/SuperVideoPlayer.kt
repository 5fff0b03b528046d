/*
 * Hosts a video view whose playback is done by a VideoCompatDelegate, and wraps it with a bottom
 * controller bar, a top toolbar, a loading overlay and a tip text. Clicks on the controller and
 * toolbar reach the player through mMediaControl, while playback events and touches on the
 * delegate's frame come back through playerCompatListener. A Timer posts MSG_UPDATE_PLAY_TIME
 * every second to MyHandler, which refreshes the time text and progress bar on the handler's
 * thread; a delayed MSG_HIDE_CONTROLLER toggles the bars away after 4000 ms. mPhoneListener is
 * started when playback starts or resumes, and stopped on pause, finish or URL change. Subclasses
 * supply checkPlayer, which runs during construction before the delegate exists.
 */
package com.ixdalio.mediakit.play.video.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.listener.MediaPhoneStateListener
import com.ixdalio.mediakit.play.video.OnPlayerCompatListener
import com.ixdalio.mediakit.play.video.VideoCompatDelegate
import com.ixdalio.mediakit.play.video.util.TCUtils
import com.ixdalio.mediakit.play.video.view.MediaController.MediaControlImpl
import com.ixdalio.mediakit.play.video.view.MediaController.PageType
import com.ixdalio.mediakit.play.video.view.MediaController.PlayState
import com.ixdalio.mediakit.play.video.view.MediaController.ProgressState
import com.ixdalio.mediakit.play.video.view.MediaToolbar.MediaToolbarCallback
import kotlinx.android.synthetic.main.view_media_player.view.*
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

abstract class SuperVideoPlayer : RelativeLayout {
    /**
     * Receives playback outcomes forwarded from playerCompatListener and mMediaControl;
     * onSwitchPageType, onSwitchPip and onPlayResume have empty default bodies, so implementers
     * may skip them.
     */
    interface VideoPlayCallback {
        fun onPlayBegin()

        /**
         * 当文件不存在或者文件损坏时调用
         */
        fun onFileNotFound()

        /**
         * 网络断开连接时调用
         */
        fun onNetDisconnect()

        /**
         * 播放完成的时候调用
         */
        fun onPlayFinish()

        /**
         * 播放进度
         * @param duration 音频总时长
         * @param progress 当前进度
         */
        fun onProgress(duration: Int, progress: Int)
        fun onSwitchPageType() {}
        fun onSwitchPip() {}

        /**
         * 点击播放按钮继续播放时调用
         */
        fun onPlayResume() {}
        fun onBack()
    }

    companion object {
        /**
         * What-codes handled by MyHandler: MSG_HIDE_CONTROLLER runs the show/hide toggle, and
         * MSG_UPDATE_PLAY_TIME refreshes the time text and progress bar.
         */
        private const val MSG_HIDE_CONTROLLER = 10
        private const val MSG_UPDATE_PLAY_TIME = 11
        private const val MSG_PLAY_ON_TV_RESULT = 12
        private const val MSG_EXIT_FORM_TV_RESULT = 13
    }

    /**
     * Every constructor calls initView in its body; Kotlin runs the property initializers
     * (mMediaControl, playerCompatListener, mPhoneListener) before the body, so they already exist
     * when initView hands them out.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Set once in initView; every use goes through ?. so player calls become no-ops when no
     * delegate was created.
     */
    internal var delegate: VideoCompatDelegate? = null
        private set
    private var mHandler: MyHandler? = null
    private var mUpdateTimer: Timer? = null
    internal var mVideoPlayCallback: VideoPlayCallback? = null
    private var timerTask: MyTimerTask? = null
    /**
     * Hold the last values from a PLAY_EVENT_PLAY_PROGRESS event; the timer-driven refreshes query
     * the delegate directly instead of reading these.
     */
    protected var progress = 0
    protected var duration = 0
    private var touchBackForwardEnabled = false
    /**
     * Changes only through setPageType; it gates touch seeking and decides whether onTouchEvent
     * consumes the touch.
     */
    internal var mCurrPageType = PageType.SHRINK
        private set

    /**
     * 是否需要显示媒体工具栏
     */
    protected var isMediaToolbarAvailable = true

    /**
     * 设置触控是否支持快进快退
     * @param isTouchBackForwardAvailable 是否支持快进快退
     */
    protected fun setTouchBackForwardAvailable(isTouchBackForwardAvailable: Boolean) {
        touchBackForwardEnabled = isTouchBackForwardAvailable
    }

    /**
     * @return 触控当前是否支持快进快退
     */
    protected val isTouchBackForwardAvailable: Boolean
        get() = touchBackForwardEnabled && mCurrPageType == PageType.EXPAND

    abstract fun checkPlayer()
    /**
     * Pauses with the controller left visible and lets the screen sleep; onResume only restores
     * keep-screen-on and does not restart playback, which is goOnPlay's job.
     */
    open fun onPause() {
        setKeepScreenOn(false)
        pausePlay(true)
    }

    open fun onResume() {
        setKeepScreenOn(true)
    }

    /**
     * 外部调用，设置播放地址并开始播放
     *
     * @param vodUrl 播放视频的地址
     */
    fun setPlayUrl(vodUrl: String, position: Int) {
        // Stops listening and any current playback first, then shows an opaque loading view and
        // resets the controller's max progress before starting the new URL.
        delegate?.run {
            mPhoneListener.stopListen()
            stopPlay(true)
            showProgressView(false)
            player_controller.resetPlayMaxProgress()
            // Phone listening is restarted only when startPlay returns 0; any other result leaves
            // it stopped.
            if (startPlay(vodUrl, position) == 0) {
                mPhoneListener.startListen()
            }
        }
    }

    /**
     * 更新播放器标题栏
     */
    fun updateUI(title: String) {
        player_toolbar.updateTitle(title)
        player_controller.updateUI()
    }

    /**
     * 播放结束的时候调用
     */
    internal fun onCompletion() {
        // Stops both timers, marks the controller finished at full duration, notifies the
        // callback, stops listening, then pins the bars visible so they do not auto-hide.
        stopUpdateTimer()
        stopHideTimer(true)
        delegate?.run {
            player_controller.playFinish(getDuration())
        }
        mVideoPlayCallback?.onPlayFinish()
        mPhoneListener.stopListen()
        alwaysShowController()
    }

    /**
     * 设置播放回调
     *
     * @param videoPlayCallback 回调接口实例
     */
    fun setVideoPlayCallback(videoPlayCallback: VideoPlayCallback) {
        mVideoPlayCallback = videoPlayCallback
    }

    /**
     * 设置播放器类型
     *
     * @see PageType.SHRINK or PageType.EXPAND
     */
    fun setPageType(pageType: PageType) {
        // Keeps the controller and mCurrPageType in step; onCloseClick uses this to return to
        // SHRINK.
        player_controller.setPageType(pageType)
        mCurrPageType = pageType
    }

    /**
     * 强制横屏
     */
    fun forceLandscapeMode() {
        player_controller.forceLandscapeMode()
    }

    /**
     * 暂停播放
     *
     * @param isShowController 暂停后是显示控制器，还是隐藏控制器
     */
    fun pausePlay(isShowController: Boolean) {
        // Stopping the hide timer with true keeps the controller on screen while paused.
        delegate?.pausePlay()
        player_controller.setPlayState(PlayState.PAUSE)
        stopUpdateTimer()
        stopHideTimer(isShowController)
        mPhoneListener.stopListen()
    }

    /**
     * Mirror of pausePlay: re-arms the 4000 ms auto-hide and schedules a fresh update timer whose
     * first tick runs at once (delay 0).
     */
    fun goOnPlay() {
        delegate?.resumePlay()
        player_controller.setPlayState(PlayState.PLAY)
        resetHideTimer()
        resetUpdateTimer()
        mPhoneListener.startListen()
    }

    fun seekTo(progress: Int) {
        delegate?.seekTo(progress)
    }

    fun onDestroy() {
        player_controller.setPlayState(PlayState.PAUSE)
        stopHideTimer(true)
        stopUpdateTimer()
        delegate?.stopPlay()
    }

    /**
     * 初始化布局
     */
    private fun initView() {
        // Inflation must come first, because player_controller, player_toolbar and
        // player_compat_frame are looked up from the inflated layout.
        inflate(context, R.layout.view_media_player, this)
        player_controller.setMediaControl(mMediaControl)
        player_toolbar.setMediaControl(mMediaControl)
        checkPlayer()
        delegate = VideoCompatDelegate.createDelegate(context)
        delegate?.initView(player_compat_frame, playerCompatListener)
        // The listener needs the delegate before any play call starts it, since it acts on the
        // delegate.
        mPhoneListener.delegate = delegate
        // Handler() binds to the looper of the constructing thread, so messages posted from the
        // Timer thread are handled there.
        mHandler = MyHandler(this, context)
    }

    /**
     * 设置缓存文件存储位置
     */
    fun setCacheFolderPath(path: String) {
        // A blank path is only logged and never reaches the delegate.
        if (!path.isBlank()) {
            delegate?.setCacheFolderPath(path)
        } else {
            MediaLog.d("缓存目录地址为空")
        }
    }

    /**
     * 播放前需要显示的内容
     */
    fun loadVideo() {
        // Starts the update timer only when none is running, so repeated calls do not stack
        // timers; the hide timer is re-armed every time.
        if (null == mUpdateTimer) {
            resetUpdateTimer()
        }
        resetHideTimer()

        player_controller.setPlayState(PlayState.PLAY)
    }

    /**
     * 控制栏自动隐藏及播放时间更新的消息处理
     */
    private class MyHandler internal constructor(
        player: SuperVideoPlayer,
        context: Context
    ) : Handler() {
        /**
         * Weak references let pending messages outlive the view or context without keeping them
         * alive; a message arriving after collection is ignored.
         */
        private val mPlayer: WeakReference<SuperVideoPlayer> =
            WeakReference(player)
        private val mContextRef: WeakReference<Context> =
            WeakReference(context)

        override fun handleMessage(msg: Message) {
            val player = mPlayer.get()
            if (player != null) {
                when (msg.what) {
                    MSG_HIDE_CONTROLLER -> {
                        mContextRef.get()?.let {
                            player.showOrHideController(it)
                        }
                    }
                    MSG_UPDATE_PLAY_TIME -> {
                        player.updatePlayTime()
                        player.updatePlayProgress()
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * On entering picture-in-picture, drops any pending delayed hide and posts one at once, so the
     * toggle runs immediately instead of after 4000 ms; leaving PIP does nothing here.
     */
    fun handleOnPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        if (isInPictureInPictureMode) {//画中画模式下
            mHandler?.let {
                it.removeMessages(MSG_HIDE_CONTROLLER)
                it.sendEmptyMessage(MSG_HIDE_CONTROLLER)
            }
        }
    }

    /**
     * 每x毫秒发送一次消息更新播放时间
     */
    private inner class MyTimerTask : TimerTask() {
        /**
         * Runs on the Timer's own thread, so it only posts a message and leaves the view updates
         * to the handler.
         */
        override fun run() {
            if (null != mHandler) {
                mHandler!!.sendEmptyMessage(MSG_UPDATE_PLAY_TIME)
            }
        }
    }

    private fun updatePlayTime() {
        delegate?.run {
            val duration = getDuration()
            val progress = getCurrentProgress()
            player_controller.setPlayProgressTxt(progress, duration)
        }
    }

    private fun updatePlayProgress() {
        delegate?.run {
            val duration = getDuration()
            val progress = getCurrentProgress()
            val bufferedPercentage = getBufferProgress()
            // Skips the bar while the duration is not positive, e.g. before the media reports its
            // length.
            if (duration > 0) {
                player_controller.setProgressBar(duration, progress, bufferedPercentage)
            }
        }
    }

    /**
     * True gives a transparent overlay for buffering mid-play (PLAY_EVENT_PLAY_LOADING), false a
     * black one for a new URL (setPlayUrl).
     */
    internal fun showProgressView(isTransparentBg: Boolean) {
        with(player_loading as FrameLayout) {
            visibility = View.VISIBLE
            setBackgroundResource(if (isTransparentBg) android.R.color.transparent else android.R.color.black)
        }
    }

    internal fun hideProgressView() {
        (player_loading as FrameLayout).visibility = View.GONE
    }

    internal fun showTipText(showText: String?) {
        with(player_tip_text) {
            text = showText
            visibility = View.VISIBLE
        }
    }

    internal fun hideTipText() {
        player_tip_text.visibility = View.GONE
    }

    /**
     * Toggles each bar on its own: a visible bar plays an exit animation and AnimationImp sets it
     * GONE when that ends, while a hidden bar is made visible before its enter animation. Only
     * showing the controller re-arms the 4000 ms hide, and the toolbar is toggled only when
     * isMediaToolbarAvailable is true.
     */
    fun showOrHideController(context: Context) {
        //带有退出动画效果的view隐藏动画
        val exitAnimation = l@{ view: View, animId: Int ->
            val animation = AnimationUtils.loadAnimation(context, animId)
            animation.setAnimationListener(AnimationImp(view))
            view.startAnimation(animation)
        }
        //带有进入动画效果的view显示动画
        val enterAnimation = l@{ view: View, animId: Int ->
            val animation = AnimationUtils.loadAnimation(context, animId)
            view.startAnimation(animation)
        }
        player_controller?.let {
            if (it.visibility == VISIBLE) {
                exitAnimation.invoke(it, R.anim.anim_exit_from_bottom)
            } else {
                with(it) {
                    visibility = VISIBLE
                    // Clears any animation still attached so the enter animation starts from its
                    // beginning.
                    clearAnimation()
                    enterAnimation.invoke(it, R.anim.anim_enter_from_bottom)
                    resetHideTimer()
                }
            }
        }
        if (isMediaToolbarAvailable) {
            player_toolbar?.let {
                if (it.visibility == VISIBLE) {
                    exitAnimation.invoke(it, R.anim.anim_exit_from_top)
                } else {
                    with(it) {
                        visibility = VISIBLE
                        clearAnimation()
                        enterAnimation.invoke(it, R.anim.anim_enter_from_top)
                    }
                }
            }
        }
    }

    /**
     * Cancels only the pending hide message; the update timer keeps whatever state it had.
     */
    fun alwaysShowController() {
        mHandler?.run {
            removeMessages(MSG_HIDE_CONTROLLER)
        }
        player_controller.visibility = VISIBLE
        if (isMediaToolbarAvailable) {
            player_toolbar.visibility = VISIBLE
        }
    }

    private fun resetHideTimer() {
        // isAutoHideController always returns true, so this guard never exits.
        if (!isAutoHideController) return
        mHandler?.run {
            removeMessages(MSG_HIDE_CONTROLLER)
            sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, 4000)
        }
    }

    /**
     * Clears the controller's animation before setting visibility; the toolbar is left as it is.
     */
    private fun stopHideTimer(isShowController: Boolean) {
        mHandler?.run {
            removeMessages(MSG_HIDE_CONTROLLER)
        }
        player_controller.run {
            clearAnimation()
            visibility = if (isShowController) VISIBLE else GONE
        }
    }

    private val isAutoHideController: Boolean
        get() = true

    private fun resetUpdateTimer() {
        // Each call creates a new Timer; an earlier one is cancelled only in stopUpdateTimer.
        mUpdateTimer = Timer()
        val task = MyTimerTask()
        timerTask = task
        //每隔1秒更新一次播放时间
        mUpdateTimer?.schedule(task, 0L, 1000)
    }

    private fun stopUpdateTimer() {
        timerTask?.cancel()
        mUpdateTimer?.cancel()
        // Nulling the timer lets loadVideo's null check start a new one later.
        mUpdateTimer = null
    }

    /**
     * Used only for exit animations, hiding the bar once the animation ends.
     */
    private inner class AnimationImp(val view: View) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = GONE
        }

        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) {}
    }

    /**
     * One object serves both the controller and the toolbar, so both route their clicks through
     * the same player methods.
     */
    private val mMediaControl = object : MediaControlImpl, MediaToolbarCallback {
        // Chooses the action from the delegate's own playing state rather than the controller's
        // icon; onPlayResume fires only when resuming.
        override fun onPlayTurn() {
            delegate?.run {
                if (isPlaying()) {
                    pausePlay(true)
                } else {
                    goOnPlay()
                    mVideoPlayCallback?.onPlayResume()
                }
            }
        }

        override fun onPageTurn() {
            mVideoPlayCallback?.run {
                onSwitchPageType()
            }
        }

        /**
         * 画中画开关
         */
        override fun onPipTurn() {
            mVideoPlayCallback?.run {
                onSwitchPip()
            }
        }

        override fun onRateChange(rate: Float) {
            delegate?.onRateChange(rate)
        }

        // START holds the controller on screen while the user drags, STOP re-arms the auto-hide,
        // and any other state seeks and refreshes the time text at once without waiting for the
        // next tick.
        override fun onProgressTurn(progressState: ProgressState, progress: Int) {
            delegate ?: return
            when (progressState) {
                ProgressState.START -> {
                    mHandler?.removeMessages(MSG_HIDE_CONTROLLER)
                }
                ProgressState.STOP -> {
                    resetHideTimer()
                }
                else -> {
                    delegate?.seekTo(progress)
                    updatePlayTime()
                }
            }
        }

        // Shrinks the page before telling the callback, so the callback sees SHRINK.
        override fun onCloseClick() {
            setPageType(PageType.SHRINK)
            mVideoPlayCallback?.onBack()
        }

    }

    /**
     * Receives touches on the player frame and playback events from the delegate.
     */
    private val playerCompatListener = object : OnPlayerCompatListener {
        // touchDownX is the x coordinate at ACTION_DOWN; xLength is the current drag offset in
        // progress units, kept from the last move until release.
        private var touchDownX = 0f
        private var xLength = 0

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without touch seeking, a tap just toggles the bars; with it, the press only
                    // records the start point.
                    if (isTouchBackForwardAvailable) {
                        touchDownX = event.x
                        xLength = 0
                    } else {
                        showOrHideController(context)
                        MediaLog.d("触控显示隐藏控制条")
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isTouchBackForwardAvailable) {
                        delegate?.run {
                            val max = getDuration()
                            val progress = getCurrentProgress()
                            val moveX = event.x - touchDownX
                            // Drags within 100 px of the press count as zero; past that, every 50
                            // px is one progress unit, e.g. moveX 320 gives 6 and moveX -260 gives
                            // -5, the sign giving the direction.
                            if (abs(moveX) - 100 <= 0) {
                                xLength = 0
                            } else {
                                xLength = (moveX / 50).toInt()
                                MediaLog.d("总时长：$max 正在播放点：$progress 滑动距离：$xLength")
                                val targetProgress = progress + xLength
                                // Limits the offset to what is left, e.g. progress 95, max 100 and
                                // xLength 10 give xLength 5.
                                if (targetProgress > max) {
                                    xLength = max - progress
                                    MediaLog.d("滑动播放点超出总时长")
                                }
                                if (targetProgress < 0) {
                                    xLength = 0 - progress
                                    MediaLog.d("滑动播放点低于初始时长")
                                }
                                // Shows the target position over the total length while the finger
                                // is moving.
                                val targetText =
                                    TCUtils.formattedTime(targetProgress.toLong()) + " / " +
                                            TCUtils.formattedTime(max.toLong())
                                showTipText(targetText)
                            }
                        }
                    }

                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    if (isTouchBackForwardAvailable) {
                        delegate?.run {
                            val max = getDuration()
                            val progress = getCurrentProgress()
                            MediaLog.d("总时长：$max 正在播放点：$progress 滑动距离：$xLength")
                            // Ignores offsets of -1, 0 and 1; since moveX must exceed 100 px to be
                            // non-zero, the smallest real offset is 2 (e.g. 101 / 50), so any drag
                            // past the dead zone seeks.
                            if (Math.abs(xLength) > 1) {
                                // Re-reads the current progress at release and clamps the target
                                // to 0..max before seeking.
                                var targetProgress = progress + xLength
                                if (targetProgress > max) {
                                    MediaLog.d("滑动播放点超出总时长，播放完成")
                                    targetProgress = max
                                }
                                if (targetProgress < 0) {
                                    MediaLog.d("滑动播放点低于初始时长，从头播放")
                                    targetProgress = 0
                                }
                                seekTo(targetProgress)
                                MediaLog.d("滑动完成，播放点：$targetProgress")
                            }
                        }
                        // After a seek gesture the bars toggle once, as a tap would.
                        showOrHideController(context)
                        MediaLog.d("快进快退调整后显示隐藏控制条")
                    }
                    // The tip text is hidden on every release or cancel, whatever the page type.
                    hideTipText()
                }
            }
            // Consumes the touch only in EXPAND; in SHRINK it is passed on after being handled.
            return mCurrPageType == PageType.EXPAND
        }

        override fun onPlayEvent(event: Int, progress: Int, duration: Int) {
            when (event) {
                OnPlayerCompatListener.PLAY_EVENT_PLAY_PROGRESS -> {
                    // Progress events only store the values and notify the callback, then return.
                    this@SuperVideoPlayer.duration = duration
                    this@SuperVideoPlayer.progress = progress
                    mVideoPlayCallback?.onProgress(duration, progress)
                    return
                }
                OnPlayerCompatListener.PLAY_EVENT_PLAY_FIRST_FRAME -> {
                    // A first frame that arrives while in the background is paused at once, but
                    // the loading view is still hidden and onPlayBegin still fires.
                    if (mPhoneListener.isInBackground()) {
                        delegate?.pausePlay()
                    }
                    hideProgressView()
                    mVideoPlayCallback?.onPlayBegin()
                }
                OnPlayerCompatListener.PLAY_EVENT_PLAY_END -> {
                    onCompletion()
                }
                OnPlayerCompatListener.PLAY_EVENT_FILE_NOT_FOUND -> mVideoPlayCallback?.onFileNotFound()
                OnPlayerCompatListener.PLAY_EVENT_NET_DISCONNECT -> mVideoPlayCallback?.onNetDisconnect()
                OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING -> showProgressView(true)
                OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING_END -> hideProgressView()
                // Only pauses when in the background; a foreground play-begin needs no action
                // here.
                OnPlayerCompatListener.PLAY_EVENT_PLAY_BEGIN -> if (mPhoneListener.isInBackground()) {
                    delegate?.pausePlay()
                }
            }
        }
    }
    /**
     * Tracks phone and background state; isInBackground decides whether play-begin and first-frame
     * events pause the delegate.
     */
    internal val mPhoneListener = MediaPhoneStateListener()
}
