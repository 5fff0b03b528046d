/*
 * Shows one question whose stem and analysis are HTML in WebViews, with the answer controls taken
 * from the native QuestionContentView. The host Activity must implement
 * OnQuestionFragmentListener: it supplies the question for the index in arguments and the current
 * mode, and hears each answer. updateVisibility rebuilds the answer view and reloads the analysis,
 * then shows both or hides both according to the mode. Font size comes from ExerciseSetting, whose
 * change listener reloads both pages.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.setting.ExerciseSetting
import com.ixdalio.questionbank.exercise.widget.QuestionAnalyzeButtonView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerSubjectiveView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerView
import com.ixdalio.questionbank.exercise.widget.QuestionContentView
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 以网页形式显示题干（htmlContent）与解析（analyze 的 html），作答控件与 [QuestionFragment] 相同，
 * 作答后同样通知宿主。
 */
class QuestionWebFragment : Fragment() {

    interface OnQuestionFragmentListener {
        fun paperSolution(): ExerciseSolution
        fun onUserAnswered()
        fun getQuestion(index: Int): QuestionModel
    }

    private var listener: OnQuestionFragmentListener? = null
    private var question: QuestionModel? = null
    private var contentView: QuestionContentView? = null
    private var answerFrame: FrameLayout? = null
    private var analyzeWeb: WebView? = null
    /**
     * Asked of the host on every read, so each update uses the current mode, and Exercise is used
     * while detached.
     */
    private val solution: ExerciseSolution get() = listener?.paperSolution() ?: ExerciseSolution.Exercise

    companion object {
        private const val ARG_INDEX = "index"
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_SUBJECT_ID = "ARG_SUBJECT_ID"

        @JvmStatic
        fun newInstance(userId: String, subjectId: String, index: Int): Fragment =
            QuestionWebFragment().apply {
                arguments = Bundle().also {
                    it.putInt(ARG_INDEX, index)
                    it.putString(ARG_USER_ID, userId)
                    it.putString(ARG_SUBJECT_ID, subjectId)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnQuestionFragmentListener
            ?: throw RuntimeException("$context must implement OnQuestionFragmentListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched once by index, with 0 when arguments are missing, and every later update uses
        // this object.
        question = listener?.getQuestion(arguments?.getInt(ARG_INDEX) ?: 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_question_web, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val q = question ?: return
        answerFrame = view.findViewById(R.id.question_answer_frame)
        analyzeWeb = view.findViewById(R.id.question_analyze_web)
        // Blank htmlContent falls back to the plain content text.
        val stemWeb = view.findViewById<WebView>(R.id.question_web).apply { loadHtml(q.htmlContent.ifBlank { q.content }) }
        // 字号改变时重载题干与解析，与 QuestionFragment 的各视图一样作用于当前页
        ExerciseSetting.addTextSizeChangedListener {
            stemWeb.loadHtml(q.htmlContent.ifBlank { q.content })
            analyzeWeb?.loadHtml(q.analyze.getContentHtml().ifBlank { q.analyze.getContentText().orEmpty() })
        }
        contentView = view.findViewById<QuestionContentView>(R.id.question_content).apply {
            showQuestion(q, solution)
            // 题干已在网页中显示
            findViewById<View>(R.id.view_content).visibility = View.GONE
            // Only single-choice and judgment answers refresh visibility at once; multiple-choice
            // and subjective ones rely on the analysis button below.
            onUserAnswered = {
                listener?.onUserAnswered()
                if (q.type == QuestionType.Single || q.type == QuestionType.Judgment) updateVisibility()
            }
        }
        view.findViewById<QuestionAnalyzeButtonView>(R.id.question_analyze_button).apply {
            // The button shows only in Exercise mode, for multiple-choice or subjective questions
            // whose showAnswer is still blank.
            val canShow = solution == ExerciseSolution.Exercise &&
                    (q.type == QuestionType.Multiple || q.type == QuestionType.Subjective) &&
                    q.userAnswerWrapper.showAnswer.isBlank()
            visibility = if (canShow) View.VISIBLE else View.GONE
            onButtonClick {
                // Disables the controls and sets isReadAnalyze so later updates keep the analysis
                // shown, while force shows it now even though showAnswer is blank.
                contentView?.disableAnswerView(solution)
                q.isReadAnalyze = true
                updateVisibility(true)
            }
        }
        updateVisibility()
    }

    override fun onResume() {
        super.onResume()
        question?.userAnswerWrapper?.isViewed = true
    }

    /** 按答题模式显示或隐藏答案与解析，规则同 [QuestionFragment.updateQuestionViewVisibility] */
    private fun updateVisibility(force: Boolean = false) {
        val q = question ?: return
        val show = when (solution) {
            // Exercise shows the answer when forced, after the analysis was read, or once
            // showAnswer has text; Exam never shows it and Analyze always does.
            ExerciseSolution.Exercise -> force || q.isReadAnalyze || q.userAnswerWrapper.showAnswer.isNotBlank()
            ExerciseSolution.Exam -> false
            // ExamScore disables the answer controls on each update and shows the answer area only
            // for subjective questions.
            ExerciseSolution.ExamScore -> {
                contentView?.disableAnswerView(solution)
                q.type == QuestionType.Subjective
            }
            ExerciseSolution.Analyze -> true
        }
        answerFrame?.apply {
            // Rebuilt on each call so that views do not pile up, and any other question type
            // leaves the frame empty.
            removeAllViews()
            when (q.type) {
                QuestionType.Single, QuestionType.Multiple, QuestionType.Judgment ->
                    addView(QuestionAnswerView(context).also { it.showAnswer(q) })
                QuestionType.Subjective -> addView(QuestionAnswerSubjectiveView(context).also {
                    // Subjective questions in ExamScore mode show the score view instead of the
                    // plain answer.
                    if (solution == ExerciseSolution.ExamScore) it.showExamScore(q) else it.showAnswer(q)
                })
                else -> {}
            }
            visibility = if (show) View.VISIBLE else View.GONE
        }
        analyzeWeb?.apply {
            // Blank HTML analysis falls back to the text form, and null text gives an empty page.
            loadHtml(q.analyze.getContentHtml().ifBlank { q.analyze.getContentText().orEmpty() })
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun WebView.loadHtml(body: String) {
        // Read on each load, so a reload after a size change uses the new size.
        val size = com.ixdalio.questionbank.exercise.setting.ExerciseSetting.getTextSize()
        // Wraps the body in a minimal page, so for example size 16 gives font-size:16px on the
        // body.
        loadDataWithBaseURL(null, "<html><body style=\"font-size:${size}px\">$body</body></html>",
            "text/html", "utf-8", null)
    }
}
