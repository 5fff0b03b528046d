/*
 * Fills a statistics panel for one question from QuestionModel.statistic. The layout is inflated
 * into this FrameLayout once, at construction. Each showStatistic call then looks up its child
 * views and writes four things: the answer count, the right rate as text, the right rate as
 * semicircular progress and the fallibility text.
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

class QuestionStatisticSiteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflating with this as root attaches the layout to this FrameLayout and returns the root, so
     * view is this FrameLayout and the ids below are searched inside it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_question_statistic_site, this)

    fun showStatistic(questionModel: QuestionModel) {

        // The unit 次 follows the digits, and the span starts at the digit length, so for count 42
        // the text "42次" shrinks only index 2 to 3, the unit.
        val answerCount = SpannableStringBuilder(questionModel.statistic.count.toString() + "次")
        answerCount.setSpan(
            RelativeSizeSpan(0.5f),
            questionModel.statistic.count.toString().length,
            answerCount.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val statisticAnswerCount: TextView = view.findViewById(R.id.view_statistic_answer_count)
        statisticAnswerCount.text = answerCount

        val rightRateString = questionModel.statistic.rightRate
        // index marks where the half-size suffix begins, which is the first '%' if the rate has
        // one.
        var index = rightRateString.indexOf('%')

        // Append a percent sign when the rate has none; the suffix is shown smaller
        val rightRate = if (index == -1) {
            // The original length is where the appended '%' lands, e.g. "75" gives index 2 and
            // text "75%".
            index = rightRateString.length
            (rightRateString + "%")
        } else {
            rightRateString
        }

        val rightRateSpanner = SpannableStringBuilder(rightRate)
        // When the rate already has a '%', everything from its first '%' to the end is halved,
        // e.g. "80%" halves only the "%".
        rightRateSpanner.setSpan(
            RelativeSizeSpan(0.5f),
            index, rightRateSpanner.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val statisticRightRate: TextView = view.findViewById(R.id.view_statistic_right_rate)
        statisticRightRate.text = rightRateSpanner

        // This reads the raw rate again. substringBefore returns the whole string when there is no
        // '%', so "75" and "75%" both give 75, and that leading part must parse as an Int.
        val progress = questionModel.statistic.rightRate.substringBefore('%').toInt()

        val progressBar: SemicircularProgressBar = view.findViewById(R.id.view_statistic_progress)
        // With a maximum of 100, the parsed percentage is used directly as the progress value.
        progressBar.progressMax = 100
        progressBar.progress = progress

        val statisticErrorItem: TextView = view.findViewById(R.id.view_statistic_error_item)
        // The fallibility text is shown as given, with no formatting.
        statisticErrorItem.text = questionModel.statistic.fallibility

    }
}
