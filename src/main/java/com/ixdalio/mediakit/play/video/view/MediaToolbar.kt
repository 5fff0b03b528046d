/*
 * Inflates a toolbar layout with a close button and a title, and passes close clicks to one
 * registered callback. The click listener reads the callback field at click time, so it can be set
 * any time after construction. Clicks made before registration do nothing.
 */
package com.ixdalio.mediakit.play.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixdalio.mediakit.R

/**
 * 媒体顶部工具栏
 */
class MediaToolbar : FrameLayout {
    /**
     * Null until setMediaControl is called; a later call replaces the earlier callback.
     */
    private var mMediaToolbarCallback: MediaToolbarCallback? = null
    /**
     * 设置媒体控制布局相关控制事件
     */
    fun setMediaControl(mediaControl: MediaToolbarCallback) {
        this.mMediaToolbarCallback = mediaControl
    }

    interface MediaToolbarCallback {
        /**
         * 点击关闭
         */
        fun onCloseClick()
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.view_media_toolbar, this)
        findViewById<ImageView>(R.id.media_toolbar_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mMediaToolbarCallback?.onCloseClick()
            }

        })
    }

    fun updateTitle(title: String) {
        // The null-safe call skips the update when the inflated layout has no title view.
        findViewById<TextView>(R.id.media_toolbar_title)?.text = title
    }
}
