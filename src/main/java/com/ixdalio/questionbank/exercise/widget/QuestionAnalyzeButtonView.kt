/*
 * Wraps one action button that runs the caller's listener and then hides itself.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R

class QuestionAnalyzeButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_question_analyze_button, this)

    /**
     * Each call replaces the previous click listener. GONE is set on this whole view, not just the
     * inner TextView, after the listener returns.
     */
    fun onButtonClick(listener: () -> Unit) {
        view.findViewById<TextView>(R.id.view_action).setOnClickListener {
            listener()
            // 点完后按钮自动隐藏
            visibility = GONE
        }
    }
}
