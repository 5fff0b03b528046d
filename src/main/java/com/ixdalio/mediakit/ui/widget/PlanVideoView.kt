/*
 * Extends SuperVideoPlayer so the player_frame_layout container can show an HTML keynote page in
 * place of the video. Each constructor forces landscape and hides that container. Setting a loader
 * puts a WebView inside the container and makes the toolbar's keynote button switch between video
 * and keynote. When the keynote opens, the seek bar's progress goes to the loader, and the HTML it
 * returns is loaded against the loader's base URL. The WebView is paused and resumed along with
 * the player's own onPause and onResume.
 */
package com.ixdalio.mediakit.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.ixdalio.mediakit.R
import com.ixdalio.mediakit.play.video.view.MediaController
import com.ixdalio.mediakit.play.video.view.MediaToolbar
import com.ixdalio.mediakit.play.video.view.SuperVideoPlayer

public class PlanVideoView : SuperVideoPlayer {
    private var keynoteLoader: KeynoteLoader? = null
    /**
     * Stays null until a non-null loader is set, so the ?. calls in onResume, onPause and the
     * click handler do nothing before that.
     */
    private var webView: WebView? = null

    interface KeynoteLoader {
        fun onShowKeynote(time: String): String
        fun getBaseUrl(): String
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Every constructor calls this, so the container starts GONE, which the keynote toggle reads
     * as video showing.
     */
    private fun init() {
        //强制横屏播放
        forceLandscapeMode()

        //强制隐藏播放内容
        findViewById<FrameLayout>(R.id.player_frame_layout).visibility = View.GONE
    }


    /**
     * A null loader is stored but leaves any existing button, listener and WebView as they were.
     */
    fun setKeynoteLoader(loader: KeynoteLoader?) {
        this.keynoteLoader = loader
        if (loader != null) {
            createKeynote()
            findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_keynote).visibility = View.VISIBLE
            findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_keynote).setOnClickListener {
                // GONE means the keynote is hidden, so this branch opens it; VISIBLE or INVISIBLE
                // takes the else branch back to video.
                if (findViewById<FrameLayout>(R.id.player_frame_layout).visibility == View.GONE) {
                    // This is the SeekBar's raw progress value, not a time; a progress of 42
                    // reaches the loader as the string "42".
                    val currentPercent = findViewById<MediaController>(R.id.player_controller)
                            .findViewById<SeekBar>(R.id.media_controller_progress)
                            .progress

                    val keynote = loader.onShowKeynote(currentPercent.toString())
                    // The base URL lets relative links and assets in the returned HTML resolve; no
                    // history URL is given.
                    webView?.loadDataWithBaseURL(
                            loader.getBaseUrl(),
                            keynote,
                            "text/html", "utf-8", null)
                    //强行显示
                    alwaysShowController()
                    findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_keynote).setText(R.string.media_label_back_video)
                    findViewById<FrameLayout>(R.id.player_frame_layout).visibility = View.VISIBLE
                } else {
                    showOrHideController(context)
                    findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_keynote).setText(R.string.media_label_open_keynote)
                    findViewById<FrameLayout>(R.id.player_frame_layout).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each call sets a new listener on the audio button, so only the latest onClick runs.
     */
    fun showPlayAudio(onClick:()->Unit) {
        findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_Audio).visibility = View.VISIBLE
        findViewById<MediaToolbar>(R.id.player_toolbar).findViewById<TextView>(R.id.media_toolbar_open_Audio).setOnClickListener {
            onClick()
        }
    }
    /**
     * 播放视频
     */
    fun playPlanVideo(title: String, url: String, position: Int) {
        // The URL and start position are set before loadVideo, and the title is updated
        // afterwards.
        setPlayUrl(url, position)
        loadVideo()
        updateUI(title)
    }

    /**
     * Turns on the controller's fast-forward limit; nothing in this class turns it off again.
     */
    public fun firstPlay() {
        findViewById<MediaController>(R.id.player_controller).setFastForwardLimit(true)
    }
    private fun createKeynote() {
        webView = WebView(context)
        webView?.apply {
            //<editor-fold defaultstate="collapsed" desc="WebView.settings">
            settings.let {
                it.allowContentAccess = true
                it.allowFileAccess = true
                it.allowFileAccessFromFileURLs = false
                it.javaScriptCanOpenWindowsAutomatically = true
                it.javaScriptEnabled = true
                it.loadsImagesAutomatically = true
            }
            //</editor-fold>

            isVerticalScrollBarEnabled = false

            isHorizontalScrollBarEnabled = false

            overScrollMode = View.OVER_SCROLL_NEVER

            webChromeClient = android.webkit.WebChromeClient()

            webViewClient = WebViewClient()

            // Clearing the container first means a second setKeynoteLoader call swaps in a new
            // WebView instead of stacking two.
            this@PlanVideoView.findViewById<FrameLayout>(R.id.player_frame_layout).removeAllViews()
            // -1 is MATCH_PARENT, so the WebView fills the container in both width and height.
            this@PlanVideoView.findViewById<FrameLayout>(R.id.player_frame_layout).addView(this, -1, -1)
        }
    }

    override fun onResume() {
        super.onResume()
        // The parent resumes first, then the keynote page's WebView.
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun checkPlayer() {
        // Intentionally skips the parent's player check.
    }

}
