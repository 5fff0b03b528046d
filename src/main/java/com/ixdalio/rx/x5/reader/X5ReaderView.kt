/*
 * Wraps a TbsReaderView in a FrameLayout, receives its callbacks, and lets a host choose the file
 * through OnGetFilePathListener. show() asks the host for a file, and the host calls displayFile,
 * which checks the file, runs preOpen with the type from X5.getFileType and then openFile. After
 * the first successful open, each layout pass walks the reader's view tree with checkView.
 * checkView removes groups whose rows begin with one of four fixed labels. onStopDisplay stops the
 * reader when the host's view goes away.
 */
package com.ixdalio.rx.x5.reader

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ixdalio.rx.x5.X5
import com.ixdalio.rx.x5.log.TLog
import com.tencent.smtt.sdk.TbsReaderView
import java.io.File

/**
 * TBS文档加载
 */
class X5ReaderView : FrameLayout, TbsReaderView.ReaderCallback {
    internal var mTbsReaderView: TbsReaderView? = null
    private var layoutListenerAdded = false

    interface OnGetFilePathListener {
        fun onGetFilePath(mX5ReaderView: X5ReaderView)
    }

    /**
     * Set by the host; until it is set, show() does nothing.
     */
    private var mOnGetFilePathListener: OnGetFilePathListener? = null

    fun setOnGetFilePathListener(mOnGetFilePathListener: OnGetFilePathListener) {
        this.mOnGetFilePathListener = mOnGetFilePathListener
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Every constructor calls this, so a reader exists before displayFile runs.
     */
    private fun initView(context: Context) {
        //中间部分，文档显示区域
        mTbsReaderView = getTbsReaderView(context)
        // -1 is MATCH_PARENT, so the reader fills the frame in both directions.
        addView(mTbsReaderView, LinearLayout.LayoutParams(-1, -1))
    }

    private fun getTbsReaderView(context: Context): TbsReaderView {
        return TbsReaderView(context, this)
    }

    /**
     * 打开指定的文档
     *
     * @param mFile
     */
    fun displayFile(mFile: File?): String {
        // Returns "0" on success, or otherwise a message for display. A null path, an empty path
        // and a missing file all give the same not-found text.
        return if (mFile == null || TextUtils.isEmpty(mFile.toString())) {
            TLog.e("文件路径无效！")
            "文件不存在"
        } else {
            if (!mFile.exists())
                return "文件不存在"
            val bundle = Bundle()
            TLog.d(mFile.toString())
            // The reader takes the document from filePath and uses tempPath, a directory under
            // X5.cacheDir, for its own work files.
            bundle.putString("filePath", mFile.toString())
            bundle.putString(
                "tempPath",
                File(X5.cacheDir, "TbsReaderTemp").getAbsolutePath()
            )
            if(mTbsReaderView==null){
                mTbsReaderView = getTbsReaderView(context)
            }
            // openFile runs only when preOpen accepts the type; otherwise the load-failed text is
            // returned.
            val result = if (mTbsReaderView!!.preOpen(X5.getFileType(mFile.toString()), false)) {
                mTbsReaderView!!.openFile(bundle)
                // Added on the first successful open only. Every layout pass then posts checkView
                // over the reader's views to the UI thread, which alone may remove them.
                if (!layoutListenerAdded) {
                    layoutListenerAdded = true
                    viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            Log.i(TAG, "视图加载完成")
                            post(object : Runnable {
                                override fun run() {
                                    checkView(mTbsReaderView!!)
                                }
                            })
                        }
                    })
                }
                "0"
            } else {
                "文件加载失败"
            }
            result
        }
    }


    /**
     * Walks v's descendants depth-first. When a child group's first child is a TextView with one
     * of the listed labels, it removes v from v's own parent. A child that is not a ViewGroup
     * makes the cast throw, and the catch turns that into a skip with no recursion.
     */
    internal fun checkView(v: ViewGroup) {
        var mV: ViewGroup? = null
        val count = v.childCount
        for (x in 0..count) {
            try {
                mV = v.getChildAt(x) as ViewGroup
                if (mV.childCount > 0) {
                    val childView = mV.getChildAt(0)
                    if (childView is TextView) {
                        if (childView.text == "查找" || childView.text == "最近文件" || childView.text == "目录" || childView.text == "放映") {
                            (((childView.parent.parent.parent) as ViewGroup).removeView(
                                (childView.parent.parent) as ViewGroup
                            ))
                        }
                    }
                }
            } catch (e: Exception) {
                mV = null
            }
            // Only children that are ViewGroups with at least one child are searched further.
            if (mV != null && mV.childCount > 0) {
                checkView(mV)
            }
        }
    }


    fun show() {
        // Hands control to the host, which is expected to call displayFile on this view.
        mOnGetFilePathListener?.onGetFilePath(this)
    }

    override fun onCallBackAction(actionType: Int?, arg1: Any?, arg2: Any?) {
        // Callback actions are only logged, and none is acted on.
        TLog.e("****************************************************" + actionType!!)
    }

    fun onStopDisplay() {
        // Does nothing when no reader exists.
        mTbsReaderView?.onStop()
    }

    companion object {
        private const val TAG = "X5ReaderView"
    }
}
