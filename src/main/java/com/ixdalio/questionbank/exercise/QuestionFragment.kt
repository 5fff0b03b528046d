/*
 * Shows one question inside a fragment, with its content, answer, analysis and statistic sections,
 * in the layout's frames. The host activity supplies both the question model (by index) and the
 * current solution mode through the listener interface. onAttach must bind that listener before
 * onCreate runs, because onCreate fetches the model through it. onViewCreated builds the child
 * views once. updateQuestionViewVisibility then shows or hides the answer, analysis and statistic
 * sections from the mode and the answer state. It runs again on resume, after answers to single or
 * judgment questions, and when the analysis button is tapped.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.widget.QuestionAnalyzeButtonView
import com.ixdalio.questionbank.exercise.widget.QuestionAnalyzeView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerSubjectiveView
import com.ixdalio.questionbank.exercise.widget.QuestionAnswerView
import com.ixdalio.questionbank.exercise.widget.QuestionContentView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticSiteView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticSubjectiveView
import com.ixdalio.questionbank.exercise.widget.QuestionStatisticUserView
import com.ixdalio.rx.network.questionbank.AnswerStatue
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * A fragment to display a question.
 * Use the [QuestionFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QuestionFragment : Fragment() {
    /**
     * Contract the host context must implement; onAttach throws if it does not, so the fragment
     * cannot be attached to any other host.
     */
    interface OnQuestionFragmentListener {
        fun paperSolution(): ExerciseSolution
        fun onUserAnswered()
        fun getQuestion(index: Int): QuestionModel
    }

    private var questionIndex: Int = 0
    private var userId: String = ""
    private var subjectId: String = ""
    internal var questionContentView: QuestionContentView? = null
    internal var questionModel: QuestionModel? = null
    /**
     * Read through the listener on every access rather than cached, so a mode change in the host
     * is seen on the next visibility update. With no listener, for example after onDetach, it
     * falls back to Exercise.
     */
    internal val solution: ExerciseSolution get() = listenerQuestion?.paperSolution() ?: ExerciseSolution.Exercise
    private var statisticFrame: LinearLayout? = null
    private var answerView:FrameLayout? = null
    private var analyzeView: QuestionAnalyzeView? = null

    internal var listenerQuestion: OnQuestionFragmentListener? = null

    companion object {
        private const val ARG_INDEX = "index"
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_SUBJECT_ID = "ARG_SUBJECT_ID"

        @JvmStatic
        fun newInstance(userId: String, subjectId: String, index: Int): QuestionFragment {
            // The values go into the arguments bundle so the framework can hand them back when it
            // recreates the fragment; onCreate reads them from there.
            return QuestionFragment().apply {
                arguments = Bundle().also {
                    it.putInt(ARG_INDEX, index)
                    it.putString(ARG_USER_ID, userId)
                    it.putString(ARG_SUBJECT_ID, subjectId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            questionIndex = it.getInt(ARG_INDEX)
            // orEmpty turns a missing user or subject id into an empty string rather than null.
            userId = it.getString(ARG_USER_ID).orEmpty()
            subjectId = it.getString(ARG_SUBJECT_ID).orEmpty()
            // If the listener is not bound, the model stays null; onViewCreated then builds no
            // child views, and later visibility updates find nothing to change.
            questionModel = listenerQuestion?.getQuestion(questionIndex)
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        questionModel?.let {
            questionContentView = view.findViewById(R.id.question_content)
            questionContentView?.apply {
                showQuestion(it, solution)
                // Every answer notifies the host. Only single and judgment questions refresh
                // visibility right away; multiple and subjective questions keep their sections
                // unchanged until the analysis button or the next resume.
                onUserAnswered = {
                    listenerQuestion?.onUserAnswered()
                    when (questionModel?.type) {
                        QuestionType.Single,
                        QuestionType.Judgment -> {
                            updateQuestionViewVisibility()
                        }
                        else -> {
                        }
                    }
                }
            }
            val button: QuestionAnalyzeButtonView = view.findViewById(R.id.question_analyze_button)
            // The analysis button is shown, and its click handler attached, only in Exercise mode
            // for Multiple or Subjective questions whose status is Answered, Unanswered or None.
            // For example, a Multiple question in Exam mode, or a Single question in any mode,
            // gets GONE.
            val visibility: Int = when (solution) {
                ExerciseSolution.Exercise -> {
                    when (it.type) {
                        QuestionType.Multiple, QuestionType.Subjective -> {
                            when (it.userAnswerWrapper.answerStatus) {
                                AnswerStatue.Answered,
                                AnswerStatue.Unanswered,
                                AnswerStatue.None-> {
                                    // The click locks the answer input and sets isReadAnalyze, so
                                    // later visibility updates, including the one on resume, keep
                                    // the sections shown. It then forces them visible immediately.
                                    button.onButtonClick {
                                        questionContentView?.disableAnswerView(solution)
                                        it.isReadAnalyze = true
                                        updateQuestionViewVisibility(true)
                                    }
                                    View.VISIBLE
                                }
                                else -> View.GONE
                            }
                        }
                        else -> View.GONE
                    }
                }
                else -> View.GONE
            }
            button.visibility = visibility

            answerView = view.findViewById(R.id.question_answer_frame)
            // answerView must be assigned before this call, since updateQuestionViewData fills
            // that frame and does nothing while it is null.
            updateQuestionViewData(it)
            analyzeView = view.findViewById(R.id.question_analyze)
            analyzeView?.showAnalyze(it)
            statisticFrame = view.findViewById<LinearLayout>(R.id.question_statistic_frame)?.apply {
                // The frame is cleared before adding, so recreating the view does not stack
                // duplicate statistic views.
                removeAllViews()
                when (it.type) {
                    QuestionType.Single, QuestionType.Multiple, QuestionType.Judgment -> {
                        addView(QuestionStatisticUserView(view.context).also { user ->
                            user.showStatistic(it)
                        })
                        addView(QuestionStatisticSiteView(view.context).also { user ->
                            user.showStatistic(it)
                        })
                    }
                    QuestionType.Subjective -> {
                        addView(QuestionStatisticSubjectiveView(view.context).also { user ->
                            user.showStatistic(it)
                        })
                    }
                    else -> {}
                }

            }


        }

        // Called outside the let so the mode rules are applied once the views are looked up; with
        // a null model, every view reference is still null and nothing changes.
        updateQuestionViewVisibility()
    }

    override fun onResume() {
        super.onResume()
        questionModel?.let {
            // Marks the question as viewed each time the fragment resumes, not only the first
            // time.
            it.userAnswerWrapper.isViewed = true
        }
        updateQuestionViewVisibility()
    }
    /**
     * Clears the answer frame on every call. setViewVisibility calls this on each update, so
     * without the clear the answer views would pile up. Subjective questions show the exam score
     * in ExamScore mode and the answer otherwise; unknown types leave the frame empty.
     */
    private fun updateQuestionViewData(question: QuestionModel){
        answerView?.apply {
            removeAllViews()
            when (question.type) {
                QuestionType.Single, QuestionType.Multiple, QuestionType.Judgment -> {

                    addView(
                        QuestionAnswerView(context).also { answer ->
                            answer.showAnswer(question)
                        }
                    )
                }
                QuestionType.Subjective -> {
                    addView(QuestionAnswerSubjectiveView(context).also {
                        if (solution == ExerciseSolution.ExamScore) {
                            it.showExamScore(question)
                        } else {
                            it.showAnswer(question)
                        }
                    })
                }
                else -> {}
            }
        }
    }

    /**
     * Shows or hides the answer, analysis and statistic views according to the current solution.
     * In exercise mode [forceVisibility] shows them even before the user has answered.
     */
    internal fun updateQuestionViewVisibility(forceVisibility : Boolean = false){
        // Applies one visibility to all three sections and also rebuilds the answer view, so each
        // update recreates the answer frame's child even when hiding it.
        fun setViewVisibility(visibility: Int){
            answerView?.visibility = visibility
            analyzeView?.visibility = visibility
            statisticFrame?.visibility = visibility
            questionModel?.apply {
                updateQuestionViewData(this)
            }
        }

        // Traced for Exercise mode: a blank showAnswer with isReadAnalyze false hides everything.
        // A later button click, passing forceVisibility true, shows everything. A non-blank
        // showAnswer always shows everything.
        when (solution) {
            ExerciseSolution.Exercise -> {
                questionModel?.let {
                    // In exercise mode a blank showAnswer counts as not yet answered, so the views
                    // stay hidden unless forceVisibility is set or the analysis was already read.
                    if(it.userAnswerWrapper.showAnswer.isBlank()){
                        if(forceVisibility || it.isReadAnalyze){
                            setViewVisibility(View.VISIBLE)
                        }else{
                            setViewVisibility(View.GONE)
                        }
                    }else{
                        setViewVisibility(View.VISIBLE)
                    }
                }
            }
            // Exam mode hides every section whatever the answer state.
            ExerciseSolution.Exam -> {
                setViewVisibility(View.GONE)
            }
            // ExamScore locks the answer input on every update. Subjective questions show the
            // answer and analysis but hide the statistics, rebuilding the answer with the exam
            // score. Other types hide all three sections.
            ExerciseSolution.ExamScore -> {
                questionModel?.let {
                    questionContentView?.disableAnswerView(solution)
                    if(it.type == QuestionType.Subjective){
                        answerView?.visibility = View.VISIBLE
                        analyzeView?.visibility = View.VISIBLE
                        statisticFrame?.visibility = View.GONE
                        updateQuestionViewData(it)
                    }else{
                        setViewVisibility(View.GONE)
                    }
                }

            }
            // Analyze mode shows all sections and rebuilds the answer view, whether or not the
            // user answered.
            ExerciseSolution.Analyze -> {
                setViewVisibility(View.VISIBLE)
            }
            else -> {}
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnQuestionFragmentListener) {
            listenerQuestion = context
        } else {
            // Fails fast during attachment, so a misconfigured host crashes at once instead of
            // leaving the fragment with no model and no mode.
            throw RuntimeException("$context must implement OnQuestionFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host reference here means solution reverts to Exercise, and any answer
        // callback after detaching no longer reaches the host.
        listenerQuestion = null
    }
}
