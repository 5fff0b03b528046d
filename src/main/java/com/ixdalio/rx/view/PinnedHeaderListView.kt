package com.ixdalio.rx.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.ListView

/** ListView that draws a header view pinned at its top once the list is scrolled. */
class PinnedHeaderListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.listViewStyle) :
    ListView(context, attrs, defStyle) {

    private var header: View? = null
    private var headerVisible = false

    fun setPinnedHeader(view: View) {
        header = view
        requestLayout()
    }

    /** Shows the pinned header while the first visible row is past the top. */
    fun controlPinnedHeader(firstVisible: Int) {
        val visible = header != null && firstVisible > 0
        if (visible != headerVisible) {
            headerVisible = visible
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        header?.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        header?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (headerVisible) header?.let { drawChild(canvas, it, drawingTime) }
    }
}
