package com.ixdalio.questionbank.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 流式布局：子项从左到右排列，一行放不下时换行。totalHeight 为全部子项排完后的内容高度（不含内边距），
 * 供 [NestedRecyclerView] 测量使用；高度变化时重新请求布局。
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    var totalHeight = 0
        private set

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val right = width - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until state.itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val w = getDecoratedMeasuredWidth(child)
            val h = getDecoratedMeasuredHeight(child)
            if (x + w > right && x > paddingLeft) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            layoutDecorated(child, x, y, x + w, y + h)
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
        val height = y + lineHeight - paddingTop
        if (height != totalHeight) {
            totalHeight = height
            postOnAnimation { requestLayout() }
        }
    }
}
