/*
 * Shows question numbers grouped by type in a full-width dialog and reports taps to its host. The
 * host Activity implements AnswerCardDialogListener to supply the questions and receive number and
 * submit clicks. The mode and extra flag come from the arguments Bundle set by the show helpers.
 */
package com.ixdalio.questionbank.exercise

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 答题卡：按题型分组列出题号，点题号跳到该题；考试与评分模式下带交卷按钮。
 */
class AnswerCardDialogFragment : DialogFragment() {

    interface AnswerCardDialogListener {
        fun getQuestionList(): Map<QuestionType, List<QuestionModel>>
        fun onAnswerCardClicked(questionNumber: Int)
        /**
         * Default does nothing, so hosts without a submit button need not override it.
         */
        fun onAnswerCardSubmitPaperClicked(view: View) {}
    }

    private var listener: AnswerCardDialogListener? = null

    companion object {
        private const val TAG = "AnswerCardDialogFragment"
        private const val ARG_SOLUTION = "solution"
        private const val ARG_ADDITION = "addition"

        fun showAnswerCardDialog(fm: FragmentManager, solution: ExerciseSolution) =
            show(fm, solution, ExerciseSolutionAddition.None)

        fun showAnswerCardDialogForWrong(fm: FragmentManager) =
            show(fm, ExerciseSolution.Analyze, ExerciseSolutionAddition.WrongAnalyze)

        private fun show(fm: FragmentManager, solution: ExerciseSolution, addition: ExerciseSolutionAddition) {
            AnswerCardDialogFragment().apply {
                arguments = Bundle().apply {
                    // Kept in arguments rather than fields so the framework restores them when it
                    // recreates the fragment; both enums are Serializable.
                    putSerializable(ARG_SOLUTION, solution)
                    putSerializable(ARG_ADDITION, addition)
                }
            }.show(fm, TAG)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface leaves listener null, so the adapter gets no questions and
        // taps reach no host.
        listener = context as? AnswerCardDialogListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the dialog holds no reference to a detached Activity.
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_answer_card, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to Exercise and None when the arguments are missing or hold another type.
        val solution = arguments?.getSerializable(ARG_SOLUTION) as? ExerciseSolution ?: ExerciseSolution.Exercise
        val addition = arguments?.getSerializable(ARG_ADDITION) as? ExerciseSolutionAddition ?: ExerciseSolutionAddition.None
        view.findViewById<RecyclerView>(R.id.answer_card_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AnswerCardGroupAdapter(solution, listener?.getQuestionList(), addition) {
                listener?.onAnswerCardClicked(it.questionNumber)
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.answer_card_submit).apply {
            // Only Exam and ExamScore keep the button, each with its own label, and every other
            // mode hides it.
            when (solution) {
                ExerciseSolution.Exam -> text = "交卷"
                ExerciseSolution.ExamScore -> text = "查看成绩"
                else -> visibility = View.GONE
            }
            setOnClickListener {
                // Here the dialog is dismissed before the host call, while number taps call the
                // host first.
                dismiss()
                listener?.onAnswerCardSubmitPaperClicked(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets full width in onStart, once the dialog window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
