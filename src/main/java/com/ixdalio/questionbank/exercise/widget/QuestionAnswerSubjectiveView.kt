/*
 * Shows a subjective question's answer, and in exam mode lets a grader type and save a score for
 * it. showAnswer shows the user's answer with a fallback for blank input and hides the scoring
 * controls. showExamScore shows those controls, binds the score input to the model's
 * questionScore, and wires the save button. The editStatus setter switches the input and button
 * between editing and locked states.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.helper.widget.Layer
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel

internal class QuestionAnswerSubjectiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class EditStatus {
        Edit, Modify
    }

    init {
        // Registered before updateTextSize is assigned, so it may still be null here
        ExerciseSetting.addTextSizeChangedListener { updateTextSize?.invoke() }
    }

    /**
     * Applied through the listener registered in init. It looks up the answer TextView on each
     * call, so it works even if that view is missing, and it reads the current text size from
     * ExerciseSetting each time.
     */
    private val updateTextSize: (() -> Unit)? = {
        view.findViewById<TextView>(R.id.view_user_answer)?.run {
            textSize = ExerciseSetting.getTextSize()
        }
    }
    private val view =
        LayoutInflater.from(context).inflate(R.layout.view_question_answer_subjective, this)

    /**
     * The initial Edit value is written straight to the backing field without running the setter,
     * so the input's enabled state and button label come from the layout until the first
     * assignment.
     */
    internal var editStatus = EditStatus.Edit
        private set(value) {
            field = value
            when (value) {
                EditStatus.Edit -> {
                    view.findViewById<EditText>(R.id.view_score_input).isEnabled = true
                    view.findViewById<TextView>(R.id.view_score_save).text = "保 存"

                }
                EditStatus.Modify -> {
                    view.findViewById<EditText>(R.id.view_score_input).isEnabled = false
                    view.findViewById<TextView>(R.id.view_score_save).text = "修 改"

                }
            }
        }

    /**
     * Plain review mode: a blank answer is replaced by a fixed placeholder, and the whole scoring
     * layer is hidden.
     */
    fun showAnswer(questionModel: QuestionModel) {
        view.run {
            val showAnswer = questionModel.userAnswerWrapper.showAnswer
            findViewById<TextView>(R.id.view_user_answer).text = if (showAnswer.isBlank()) {
                "本题未作答"
            } else {
                showAnswer
            }
            findViewById<Layer>(R.id.view_score_layer).visibility = View.GONE
        }
    }

    fun showExamScore(questionModel: QuestionModel) {
        view.run {
            findViewById<TextView>(R.id.view_user_answer).text =
                questionModel.userAnswerWrapper.showAnswer
            findViewById<Layer>(R.id.view_score_layer).visibility = View.VISIBLE
            // toInt() shows the total as a whole number, so a score of 7.5 would be shown as 7.
            val scoreString = "总分：${(questionModel.questionScore.score.toInt())}分"
            findViewById<TextView>(R.id.view_score).text = scoreString
            if (questionModel.questionScore.isUserScoreSaved) {
                // The previously saved score is restored before the watcher below is attached, so
                // this setText does not write back into userScore.
                findViewById<EditText>(R.id.view_score_input).setText(
                    questionModel.questionScore.userScore.toString()
                )
                editStatus = EditStatus.Modify
            }
            findViewById<EditText>(R.id.view_score_input).addTextChangedListener(
                object : TextWatcher {
                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Every keystroke updates the model. Text that is empty or does not parse
                        // as a number, such as "" or "-", is stored as 0.0.
                        questionModel.questionScore.userScore = s?.toString()?.toDoubleOrNull() ?: 0.0
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }

                })
            // In Edit, a valid score is marked saved and the input locks. An invalid score clears
            // the saved flag and stays editable. In Modify, a tap only unlocks the input and
            // leaves isUserScoreSaved unchanged.
            findViewById<TextView>(R.id.view_score_save).setOnClickListener {
                when (editStatus) {
                    EditStatus.Edit -> {
                        if (questionModel.questionScore.isUserScoreValid()) {
                            questionModel.questionScore.isUserScoreSaved = true
                            Toast.makeText(view.context, "分数已保存", Toast.LENGTH_SHORT).show()
                            editStatus = EditStatus.Modify
                        } else {
                            questionModel.questionScore.isUserScoreSaved = false
                            Toast.makeText(view.context, "评分无效，请重新评分", Toast.LENGTH_SHORT).show()
                        }
                    }
                    EditStatus.Modify -> {
                        editStatus = EditStatus.Edit
                    }
                }
            }
        }
    }
}
