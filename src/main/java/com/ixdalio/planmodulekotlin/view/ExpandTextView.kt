/*
 * A text block that collapses to two lines and shows a toggle button when its content is longer.
 * setContent stores the text and clears flag. The next onLayout, once lineCount is known, decides
 * whether to hide the button or collapse the text and show the expand label. Clicking the button
 * posts InnerRunnable, which switches between two lines and unlimited lines and updates the label
 * and arrow icon to match.
 */
package com.ixdalio.planmodulekotlin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdalio.planmodulekotlin.R

/**
 * 可展开/收起的文本控件，超过最大行数时显示操作按钮
 */
class ExpandTextView : LinearLayout, View.OnClickListener {

    /**
     * Both views are assigned in initLayout, which every constructor calls.
     */
    private lateinit var contentView: TextView
    private lateinit var operateView: TextView

    private val max_lines = 2

    /**
     * Tracks the state the runnable toggles. It is reset to collapsed whenever a new layout check
     * finds long text.
     */
    private var isExpanded: Boolean = false
    private lateinit var runable: InnerRunnable
    private var flag: Boolean = false

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Line count is only known after layout, so the collapse check runs once, on the first
        // layout after setContent. flag keeps it from repeating on later layouts.
        if (!flag) {
            flag = !flag
            if (contentView.lineCount <= max_lines) {
                operateView.visibility = View.GONE
                // For text of two lines or fewer, a cap of three never truncates it.
                contentView.maxLines = max_lines + 1
            } else {
                isExpanded = false
                operateView.visibility = View.VISIBLE
                contentView.maxLines = max_lines
                operateView.text = "展开更多"
                operateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expand_down, 0, 0, 0)
            }
        }
    }

    fun setContent(text: String) {
        contentView.text = text
        flag = false
    }

    override fun onClick(view: View?) {
        // The toggle runs through the view's message queue rather than inside the click callback.
        post(runable)
    }

    private fun initLayout() {
        // Passing this as the root attaches the inflated layout to this LinearLayout, so the
        // lookups below search this view's children.
        val view = LayoutInflater.from(context).inflate(R.layout.expand_textview, this)
        contentView = view.findViewById(R.id.info)
        operateView = view.findViewById(R.id.expanded_view)
        operateView.setOnClickListener(this)
        runable = InnerRunnable()
    }

    inner class InnerRunnable : Runnable {
        override fun run() {
            if (isExpanded) {
                contentView.maxLines = max_lines
                operateView.text = "展开更多"
                isExpanded = false
            } else {
                // Int.MAX_VALUE removes the line cap so all of the text shows.
                contentView.maxLines = Int.MAX_VALUE
                operateView.text = resources.getString(R.string.retract)
                isExpanded = true
            }
            // The icon follows the new state: up when expanded, down when collapsed.
            operateView.setCompoundDrawablesWithIntrinsicBounds(if (isExpanded) R.drawable.expand_up else R.drawable.expand_down, 0, 0, 0)
        }
    }
}
