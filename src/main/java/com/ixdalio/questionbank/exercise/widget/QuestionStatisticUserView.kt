/*
 * Shows two per-user counts for a question, the answer count and the wrong count, in a layout
 * inflated into this FrameLayout at construction. showStatistic runs both through one local helper
 * that adds the 次 unit at half size.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionModel

class QuestionStatisticUserView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_question_statistic_user, this)

    fun showStatistic(questionModel: QuestionModel) {
        // The span begins at the digit length, so 12 gives "12次" with only index 2 to 3, the unit,
        // at 0.5 size.
        fun showCount(textView: TextView, count: Int) {
            val answerCount = SpannableStringBuilder(count.toString() + "次")
            answerCount.setSpan(
                RelativeSizeSpan(0.5f),
                count.toString().length,
                answerCount.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            textView.text = answerCount
        }

        showCount(view.findViewById(R.id.view_statistic_answer_count), questionModel.statistic.answerCount)
        // The wrong count uses the same formatting as the answer count, placed in its own view.
        showCount(view.findViewById(R.id.view_statistic_wrong_count), questionModel.statistic.wrongCount)

    }
}
