/*
 * Shows an exam header: the question type, a "current/total" counter with its progress bar, a
 * TimerTextView and a countdown progress bar. All of these come from one inflated layout and are
 * looked up by id on every call. Callers update it through the setters as the question or
 * countdown changes, and call hideTimer to remove the timer parts.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionType

class ExerciseExamProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_exercise_exam_progress_bar, this)

    fun setQuestionType(type: QuestionType) {
        (view.findViewById<TextView>(R.id.view_question_type))?.text = type.description
    }

    fun setQuestionNumber(currentNumber: Int, totalNumber: Int) {
        val number = "$currentNumber/$totalNumber"
        (view.findViewById<TextView>(R.id.view_question_number))?.text = number
        (view.findViewById<ProgressBar>(R.id.view_progress))?.apply {
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // For 12/20 on a bar whose max is still 10, the reverse order would leave the bar at
            // 10.
            max = totalNumber
            progress = currentNumber
        }
    }

    fun getTimer(): TimerTextView {
        return view.findViewById(R.id.view_timer)
    }

    fun setCountDownProgress(current: Int, total: Int) {
        (view.findViewById<ProgressBar>(R.id.view_count_down_progress))?.apply {
            max = total
            progress = current
        }
    }

    fun hideTimer() {
        view.findViewById<TimerTextView>(R.id.view_timer)?.run { countdownGo = false }
        view.findViewById<TimerTextView>(R.id.view_timer)?.visibility = View.GONE
        view.findViewById<ProgressBar>(R.id.view_count_down_progress)?.visibility = View.GONE
    }
}
