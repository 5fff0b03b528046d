/*
 * Shows one question as a stem text, an optional strip of images and an answer widget picked from
 * the question type and the ExerciseSolution mode. showQuestion must run first, because it stores
 * the model and the answer widget that disableAnswerView later reads. Each answer widget writes
 * the user's answer back into the model's userAnswerWrapper and only then calls onUserAnswered, so
 * the host sees the updated model. The stem's text size follows ExerciseSetting through a listener
 * registered when the view is built.
 */
package com.ixdalio.questionbank.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.ExerciseSolution
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

class QuestionContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * inflate with this as root attaches the layout to this FrameLayout, so every findViewById
     * below searches the inflated children.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.view_question_content, this)
    /**
     * The answer widget built by the latest showQuestion call, or null when that type and mode
     * show no answer area; disableAnswerView chooses its behaviour from this widget's runtime
     * class.
     */
    private var answerView: View? = null
    private var questionModel: QuestionModel? = null

    /**
     * Called from every answer-done callback, after the model has been updated and the widget
     * redrawn.
     */
    var onUserAnswered: () -> Unit = {}

    /**
     * The lookup is nullable, so a text-size change does nothing if the content view cannot be
     * found.
     */
    private val updateTextSize: () -> Unit = {
        val contentView: TextView? = view.findViewById(R.id.view_content)
        contentView?.let {
            it.textSize = ExerciseSetting.getTextSize()
        }
    }

    init {
        // Each instance registers its own listener here, so a text-size change reaches every
        // QuestionContentView that has been created.
        ExerciseSetting.addTextSizeChangedListener { updateTextSize.invoke() }
    }

    /**
     * Rebuilds the stem, the images and the answer area; calling it again replaces the answer
     * widget from the previous question.
     */
    fun showQuestion(questionModel: QuestionModel, solution: ExerciseSolution) {
        this.questionModel = questionModel

        /**
         * 显示题干
         */
        val contentView: TextView = view.findViewById(R.id.view_content)
        contentView.text = questionModel.content

        /*
         * 显示题干图片
         */
        val imageView: QuestionImageView = view.findViewById(R.id.view_image)
        // A null or empty list hides the image strip; otherwise setImageList clears and refills
        // it, so no images are left over from an earlier question.
        if (questionModel.imageList.isNullOrEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            val questionImageView: QuestionImageView = view.findViewById(R.id.view_image)
            questionImageView.setImageList(questionModel.imageList)
        }

        /*
         * 显示答题UI
         */
        val answerView: View? = when (questionModel.type) {
            QuestionType.Single, QuestionType.Judgment -> {
                SingleAnswerView(view.context).apply {
                    setChoiceList(questionModel.choices)
                    /**
                     * set answerView ui style and isEnable by answerResult
                     */
                    val showAnswer = questionModel.userAnswerWrapper.showAnswer
                    // With a saved answer, Exam and ExamScore show only the user's own choice and
                    // every other mode reveals the correct answer; with no saved answer, only
                    // Analyze reveals the correct answer and the choices stay open.
                    if(showAnswer.isNotBlank()) {
                        when(solution) {
                            ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                                showUserAnswer(showAnswer)
                            }
                            else -> {
                                showRightAnswer(questionModel.answer, showAnswer)
                            }
                        }
                    } else {
                        when(solution) {
                            ExerciseSolution.Analyze -> {
                                showRightAnswer(questionModel.answer, showAnswer)
                            }
                            else -> {
                            }
                        }
                    }
                    // Saves the picked answer and marks the analysis as read; only Exercise
                    // reveals the correct answer at once, while other modes keep the current
                    // display until disableAnswerView runs.
                    onAnswerDone = {
                        /**
                         * reset user answer info
                         */
                        questionModel.userAnswerWrapper.modifyUserAnswer(it)
                        questionModel.isReadAnalyze = true
                        /**
                         * update answerView
                         */
                        if(solution == ExerciseSolution.Exercise) {
                            showRightAnswer(questionModel.answer, questionModel.userAnswerWrapper.showAnswer)
                        }
                        onUserAnswered.invoke()
                    }
                }
            }
            QuestionType.Multiple -> {
                MultipleAnswerView(view.context).apply {
                    setChoiceList(questionModel.choices)
                    /*
                     * set answerView ui style and isEnable by answerResult
                     */
                    val showAnswer = questionModel.userAnswerWrapper.showAnswer
                    if(showAnswer.isNotBlank()) {
                        when(solution) {
                            ExerciseSolution.Exam, ExerciseSolution.ExamScore -> {
                                showUserAnswer(showAnswer)
                            }
                            else -> {
                                showRightAnswer(questionModel.answer, showAnswer)
                            }
                        }
                    } else {
                        when(solution) {
                            ExerciseSolution.Analyze -> {
                                showRightAnswer(questionModel.answer, showAnswer)
                            }
                            else -> {
                            }
                        }
                    }
                    // Unlike the single-choice branch, this one leaves isReadAnalyze unchanged
                    // and, in Exercise, shows only the user's selection rather than the correct
                    // answer.
                    onAnswerDone = {
                        /**
                         * reset user answer info
                         */
                        questionModel.userAnswerWrapper.modifyUserAnswer(it)
                        /**
                         * update answerView
                         */
                        if(solution == ExerciseSolution.Exercise) {
                            showUserAnswer(questionModel.userAnswerWrapper.showAnswer)
                        }
                        onUserAnswered.invoke()
                    }
                }
            }
            // Exercise shows an input box only while unanswered, Exam is always editable, and
            // ExamScore and Analyze show no answer area at all.
            QuestionType.Subjective -> {
                when (solution) {
                    ExerciseSolution.Exercise -> {
                        // 未作答时才显示输入框
                        val showAnswer = questionModel.userAnswerWrapper.showAnswer
                        // Once a subjective question has an answer in Exercise mode, the answer
                        // area is left out completely.
                        if(showAnswer.isNotBlank()) {
                            null
                        } else {
                            SubjectiveAnswerView(view.context).apply {
                                setEditAnswer(showAnswer)
                                onAnswerDone = {
                                    /**
                                     * reset user answer info
                                     */
                                    questionModel.userAnswerWrapper.modifyUserAnswer(it)
                                    /**
                                     * update answerView
                                     */
                                    setModifyAnswer(questionModel.userAnswerWrapper.showAnswer)
                                    onUserAnswered.invoke()
                                }
                            }
                        }
                    }
                    ExerciseSolution.Exam -> {
                        // 可作答，已作答时可修改
                        val showAnswer = questionModel.userAnswerWrapper.showAnswer
                        SubjectiveAnswerView(view.context).apply {
                            // A blank answer opens the edit state; a saved answer opens the modify
                            // state, which shows the saved text so it can be changed.
                            if(showAnswer.isBlank()) {
                                setEditAnswer(showAnswer)
                            } else {
                                setModifyAnswer(showAnswer)
                            }
                            onAnswerDone = {
                                /**
                                 * reset user answer info
                                 */
                                questionModel.userAnswerWrapper.modifyUserAnswer(it)
                                /**
                                 * update answerView
                                 */
                                setModifyAnswer(questionModel.userAnswerWrapper.showAnswer)
                                onUserAnswered.invoke()
                            }
                        }
                    }
                    ExerciseSolution.ExamScore -> {
                        // 不能修改不能查看
                        null
                    }
                    ExerciseSolution.Analyze -> {
                        // 不显示答题区
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
        // Stored even when null, so disableAnswerView never acts on the widget from a previous
        // question.
        this.answerView = answerView
        // The frame is cleared even when there is no new widget, so an old answer area never stays
        // on screen.
        view.findViewById<FrameLayout>(R.id.view_answer_frame).removeAllViews()
        answerView?.let {
            view.findViewById<FrameLayout>(R.id.view_answer_frame).apply {
                removeAllViews()
                addView(it)
            }
        }
    }

    /**
     * Does nothing until showQuestion has stored a model or when there is no answer widget.
     * ExamScore shows the user's answer read-only, any other mode shows the correct answer beside
     * the user's, and a subjective input is hidden.
     */
    fun disableAnswerView(solution: ExerciseSolution) {
        val data = questionModel ?: return
        answerView?.let {
            when(it) {
                is SingleAnswerView -> {
                    when(solution) {
                        ExerciseSolution.ExamScore -> {
                            it.showDisplayUserAnswer(data.userAnswerWrapper.showAnswer)
                        }
                        else -> {
                            it.showRightAnswer(data.answer, data.userAnswerWrapper.showAnswer)
                        }
                    }
                }
                is MultipleAnswerView -> {
                    when(solution) {
                        ExerciseSolution.ExamScore -> {
                            it.showDisplayUserAnswer(data.userAnswerWrapper.showAnswer)
                        }
                        else -> {
                            it.showRightAnswer(data.answer, data.userAnswerWrapper.showAnswer)
                        }
                    }
                }
                is SubjectiveAnswerView -> {
                    it.visibility = View.GONE
                }
            }
        }
    }
}
