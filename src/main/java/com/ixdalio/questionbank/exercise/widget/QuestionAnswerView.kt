/*
 * Shows the correct answer and the user's answer for an objective question. It colours each by
 * correctness and writes the resulting AnswerStatue back into the model's userAnswerWrapper, so
 * calling showAnswer also classifies the answer as Unanswered, Right or Wrong.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

internal class QuestionAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val view = LayoutInflater.from(context).inflate(R.layout.view_question_answer,this)

    fun showAnswer(questionModel: QuestionModel) {
        // Subjective questions are left untouched here, so no text or answerStatus is set for
        // them.
        if (questionModel.type == QuestionType.Subjective) {
            return
        }
        view.findViewById<TextView>(R.id.view_right_answer).text = "正确答案 ${questionModel.answer}"
        view.findViewById<TextView>(R.id.view_user_answer).run {
            val modify = questionModel.userAnswerWrapper.showAnswer
            text = if (modify.isBlank()) {
                "本题未作答"
            } else {
                // The colour is set only for a non-blank answer. The blank branch keeps whatever
                // colour the view already had.
                setTextColor(if (questionModel.userAnswerWrapper.isAnswerRight()) Color.GREEN else Color.RED)
                "你的答案 $modify"
            }
        }
        view.findViewById<TextView>(R.id.view_answer_label).run {
            // Answer status is decided from showAnswer and isAnswerRight. For a blank answer the
            // label is hidden and emptied, and the status is set to Unanswered.
            text = if (questionModel.userAnswerWrapper.showAnswer.isBlank()) {
                questionModel.userAnswerWrapper.answerStatus = AnswerStatue.Unanswered
                visibility = View.GONE
                ""

            } else {
                if (questionModel.userAnswerWrapper.isAnswerRight()) {
                    questionModel.userAnswerWrapper.answerStatus = AnswerStatue.Right
                    visibility = View.VISIBLE
                    setTextColor(Color.parseColor("#003096"))
                    "你的回答正确"
                } else {
                    questionModel.userAnswerWrapper.answerStatus = AnswerStatue.Wrong
                    visibility = View.VISIBLE
                    setTextColor(Color.RED)
                    "回答错误"
                }
            }
        }
    }
}
