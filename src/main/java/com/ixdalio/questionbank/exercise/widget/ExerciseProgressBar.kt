/*
 * A smaller header with only the question type and a "current/total" counter with its progress
 * bar, inflated from its own layout. Callers update it through the two setters whenever the
 * question changes.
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

class ExerciseProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val view: View =
        LayoutInflater.from(context).inflate(R.layout.view_exercise_progress_bar, this)

    fun setQuestionType(type: QuestionType) {
        (view.findViewById<TextView>(R.id.view_question_type))?.text = type.description
    }

    fun setQuestionNumber(currentNumber: Int, totalNumber: Int) {
        // For question 3 of 10 the label reads "3/10", and the bar gets max 10 and progress 3.
        val number = "$currentNumber/$totalNumber"
        (view.findViewById<TextView>(R.id.view_question_number))?.text = number
        (view.findViewById<ProgressBar>(R.id.view_progress))?.apply {
            max = totalNumber
            progress = currentNumber
        }
    }
}
