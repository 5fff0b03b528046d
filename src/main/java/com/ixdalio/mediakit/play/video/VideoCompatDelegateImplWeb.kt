/*
 * Plays video inside a WebView by loading a bundled HTML page and driving it with javascript:
 * URLs, while the page reports back through the JavaScript inner class registered as "android".
 * Commands issued before the page calls onCreate are queued in actionList and replayed in order
 * through actionHandler; after that, runAction loads them straight away. Page callbacks update
 * isPlaying, currentTime and duration and forward events to the listener through handler. The
 * getters only return those cached values, and initView must run first so that a WebView exists.
 */
package com.ixdalio.mediakit.play.video

import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.R

class VideoCompatDelegateImplWeb : VideoCompatDelegate() {
    private var webView: WebView? = null
    private var playerListener: OnPlayerCompatListener? = null
    private var playerReady: Boolean = false
    /**
     * JavascriptInterface methods run on a WebView background thread, so events are posted here to
     * reach the listener on the looper thread that built this delegate; what is the event code,
     * and arg1/arg2 carry values only for progress events.
     */
    private val handler = Handler(Handler.Callback { msg ->
        playerListener?.onPlayEvent(msg?.what ?: return@Callback true, msg.arg1, msg.arg2)
        true
    })
    private var isPlaying: Boolean = false//播放状态
    private var currentTime: Int = 0//当前播放进度
    private var duration: Int = 0//总时长

    override fun initView(rootView: FrameLayout, playerListener: OnPlayerCompatListener) {
        this.playerListener = playerListener

        // Inflating with rootView as parent attaches the layout to it, which is why findViewById
        // on rootView finds the WebView.
        LayoutInflater.from(rootView.context).inflate(R.layout.compat_view_player_web, rootView)
        webView = rootView.findViewById(R.id.web_video_view)
        initWebView()
        // The interface is registered before the page loads, so the page can call android.onCreate
        // as soon as its script runs.
        webView?.addJavascriptInterface(JavaScript(), "android")
        webView?.loadUrl("file:///android_asset/video/video.html")
        webView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                //没有监听时返回false,不消耗touch事件
                return this@VideoCompatDelegateImplWeb.playerListener?.onTouchEvent(event!!) ?: false
            }
        })
        if (MediaKit.showMediaLog) {
            runAction("javascript:setDebug(true);")
        }
    }

    override fun startPlay(url: String, position: Int): Int {
        MediaLog.d("play position[$position] in url = $url")

        // 转义后作为 JavaScript 字符串参数传入
        val escapedUrl = escapeJsString(url)
        runAction("javascript:start('" + escapedUrl + "'," + position + ");")
        // Always returns 0.
        return 0
    }

    override fun pausePlay() {
        runAction("javascript:pause();")
        webView?.onPause()
    }

    override fun resumePlay() {
        runAction("javascript:play();")
        webView?.onResume()
    }

    override fun stopPlay(clearLastImg: Boolean) {
        // Runs the same script as pausePlay, and clearLastImg is not read.
        runAction("javascript:pause();")
    }

    override fun seekTo(progress: Int) {
        runAction("javascript:seekToPosition(" + progress + ");")
    }

    override fun onRateChange(rate: Float) {
        // no support
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun getDuration(): Int {
        return duration
    }

    override fun getCurrentProgress(): Int {
        return currentTime
    }

    override fun getBufferProgress(): Int {
        return currentTime
    }

    override fun setCacheFolderPath(path: String) {
        webView?.settings?.apply {
            val cacheDirPath = "cacheDirPath=${path}"
            println(cacheDirPath)
        }
    }

    /**
     * Filled by runAction while playerReady is false and drained once by JavaScript.onCreate.
     */
    private val actionList: MutableList<String> = mutableListOf()
    /**
     * onCreate runs on the JavaScript thread, so queued URLs are posted here to call loadUrl on
     * the thread that created this delegate.
     */
    private val actionHandler = Handler(Handler.Callback { msg ->
        val action = msg.obj
        if (action is String) {
            webView?.loadUrl(action)
            MediaLog.d("执行：$action")
        }
        true
    })

    private fun escapeJsString(value: String): String {
        val builder = StringBuilder(value.length)
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                builder.append(c)
            } else {
                builder.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return builder.toString()
    }

    /**
     * Before the page reports ready, commands are kept in order instead of being sent to a page
     * that may not define them yet.
     */
    private fun runAction(action: String) {
        if (playerReady) {
            webView?.loadUrl(action)
        } else {
            actionList.add(action)
            MediaLog.d("待执行：$action")
        }
    }

    private fun initWebView() {
        webView?.settings?.apply {
            if (Build.VERSION.SDK_INT >= 21) {
                //5.0请求 http和https混合问题
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            //缓存模式
            setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

            //开启 DOM storage API 也就是开启本地存储功能
            setDomStorageEnabled(true)

            //开启 database storage API 功能
            setDatabaseEnabled(true)

            //开启 Javascript 支持
            setJavaScriptEnabled(true)

            //开启运行 ContentProvider 内容的权利
            setAllowContentAccess(true)

            //设置可访问文件
            setAllowFileAccess(true)
            //允许js 网页访问 文件
            setAllowFileAccessFromFileURLs(true)
            //设置js 网页访问一切
            setAllowUniversalAccessFromFileURLs(true)

            // 禁止页面缩放
            setSupportZoom(false)

            // 排版适应屏幕
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)

            //字体缩放比例
            setTextZoom(100)

            //将图片调整到适合webView的大小
            setUseWideViewPort(true)

            // 缩放至屏幕的大小
            setLoadWithOverviewMode(true)
        }
    }

    //供网页中的 JavaScript 回调安卓的接口
    inner class JavaScript {
        @JavascriptInterface
        fun onCreate() {
            MediaLog.i("onCreate")
            // Each queued action is posted in the order it was added, so the page receives
            // commands in the order they were issued.
            actionList.forEach {
                actionHandler.sendMessage(actionHandler.obtainMessage(0, it))
            }
            actionList.clear()
            MediaLog.d("待执行事件执行完成")
            // From here on runAction calls loadUrl directly instead of queueing.
            playerReady = true
            // 播放器就绪
            handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_PREPARED)
        }

        @JavascriptInterface
        fun onBuff(type: String) {
            MediaLog.i("onBuff:$type")
            // Any type other than loadstart and end is only logged.
            when (type) {
                // 开始缓冲
                "loadstart" -> handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING)
                // 缓冲结束
                "end" -> handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_LOADING_END)
                else -> {
                }
            }
        }

        @JavascriptInterface
        fun onPlay(duration: Int) {
            MediaLog.i("onPlay$duration")
            handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_BEGIN)
            isPlaying = true
            // BEGIN and FIRST_FRAME are both sent on every onPlay call, in that order.
            handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_FIRST_FRAME)
        }

        @JavascriptInterface
        fun onPlaying(currentTime: Int, duration: Int) {
            isPlaying = true
            MediaLog.i("onPlaying" + "$currentTime,$duration")
            this@VideoCompatDelegateImplWeb.currentTime = currentTime
            this@VideoCompatDelegateImplWeb.duration = duration
            // 播放进度
            handler.sendMessage(handler.obtainMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_PROGRESS, currentTime, duration))
        }

        @JavascriptInterface
        fun onEnded() {
            MediaLog.i("onEnded")
            isPlaying = false
            // 播放结束
            handler.sendEmptyMessage(OnPlayerCompatListener.PLAY_EVENT_PLAY_END)
        }

        @JavascriptInterface
        fun onPause() {
            MediaLog.i("onPause")
            isPlaying = false
        }

        @JavascriptInterface
        fun onError(error: String) {
            MediaLog.i("onError:$error")
        }

    }
}
