/*
 * A RecyclerView that sizes itself from a FlowLayoutManager. It falls back to the screen width
 * when the width is not exact, and to the manager's total content height plus padding when the
 * height is not exact.
 */
package com.ixdalio.questionbank.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class NestedRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // The layout manager must already be a FlowLayoutManager when this is measured; otherwise
        // the cast throws.
        val layoutManager: FlowLayoutManager = layoutManager as FlowLayoutManager
        val widthMode = MeasureSpec.getMode(widthSpec)
        var widthSize = MeasureSpec.getSize(widthSpec)

        val heightMode = MeasureSpec.getMode(heightSpec)
        val heightSize = MeasureSpec.getSize(heightSpec)

        // 宽度未精确指定时使用屏幕宽度
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = context.resources.displayMetrics.widthPixels
        }

        // 高度未精确指定时使用流式布局内容的总高度
        val newHeight: Int = if (heightMode != MeasureSpec.EXACTLY) {
            // For example, a totalHeight of 600 with 16-pixel top and bottom padding gives a
            // height of 632.
            layoutManager.totalHeight + paddingTop + paddingBottom
        } else {
            heightSize
        }
        // This replaces whatever dimensions super.onMeasure recorded above.
        setMeasuredDimension(widthSize, newHeight)
    }
}
