/*
 * Opens an exam record's answer analysis. loadPaperInfo reads the subject, record, analysis type
 * and starting question from the launch intent, and fetches the analysed questions in one request.
 * It then loads them into paperData and refreshes the shared exercise UI. Paging hooks and answer
 * submission do nothing, and both the toolbar back action and the hardware back key finish the
 * page.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.ExamAnalysisType
import com.ixdalio.rx.network.questionbank.PaperInfoModel
import com.ixdalio.rx.network.questionbank.QuestionModel

/**
 * 考试解析页面，只负责数据填充。UI显示在AbsExerciseActivity实现
 *
 */
class ExamAnalyzeExerciseActivity : AbsExerciseActivity(){

    /**
     * Evaluated on each call, so it reflects type only after loadPaperInfo sets it; before that,
     * or for any other analysis type, the generic title is shown.
     */
    override val exerciseTitle: () -> String = {
        when (type) {
            ExamAnalysisType.All -> "全部解析"
            ExamAnalysisType.Wrong -> "错题解析"
            else -> "查看解析"
        }
    }

    override val onBackClick : View.OnClickListener = View.OnClickListener {
        finish()
    }

    override val submitQuestionAnswer : () -> Unit = {}

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and routed through onBackClick so both exits share one path; other keys
        // go to the default handling.
        return if(keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN){
            onBackClick.onClick(currentFocus)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun loadingNextPage() {
        // 解析不支持分页
    }

    override fun loadingPreviousPage() {
        // 解析不支持分页
    }

    /**
     * Null until loadPaperInfo runs; exerciseTitle reads it.
     */
    private var type : ExamAnalysisType? = null
    override fun loadPaperInfo() {
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val recordId = intent.getStringExtra(KEY_RECORD_ID) ?: ""
        // Missing extras become empty strings, so an absent or blank id closes the page before any
        // request is made.
        if (subjectId.isBlank() || recordId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  sectionId[$recordId]")
            finish()
            return
        }
        paperData.userId = userId()
        paperData.subjectId = subjectId
        paperData.solution = ExerciseSolution.Analyze
        // An absent or non-matching extra falls back to All.
        type = intent.getSerializableExtra(KEY_TYPE) as? ExamAnalysisType ?: ExamAnalysisType.All
        val questionNumber = intent.getIntExtra(KEY_QUESTION_NUMBER, 1)
        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.examAnalysis(subjectId, recordId, type ?: ExamAnalysisType.All, {
            val paperInfoModel = PaperInfoModel(recordId, it.size, _list = it)
            paperData.parsePaperInfoModel(paperInfoModel)
            // Set after parsePaperInfoModel, which resets the index to the page offset; the
            // 1-based questionNumber becomes a 0-based index, e.g. 5 gives 4, and values below 1
            // give 0.
            paperData.currentQuestionIndex = if (questionNumber - 1 < 0) 0 else questionNumber - 1
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }, { code, error ->
            val showError = "$error($code)"
            Log.w(TAG, showError)
            showErrorFrame(showError)
            // Dismissed on both the success and failure paths so the dialog is not left showing.
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun getQuestion(index: Int): QuestionModel {
        return paperData.getQuestion(index)
    }

    companion object {
        private const val TAG = "ExamAnalyzeExercise"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_RECORD_ID = "recordId"
        private const val KEY_TYPE = "type"
        private const val KEY_QUESTION_NUMBER = "questionNumber"

        /**
         * Defaults open all analysis at question 1; the extra keys must match those read in
         * loadPaperInfo.
         */
        fun startExamAnalyzeExerciseActivity(
            activity: Activity, subjectId: String, recordId: String, type: ExamAnalysisType = ExamAnalysisType.All,
            questionNumber: Int = 1
        ) {
            val intent = Intent(activity, ExamAnalyzeExerciseActivity::class.java).apply {
                putExtra(KEY_SUBJECT_ID, subjectId)
                putExtra(KEY_RECORD_ID, recordId)
                putExtra(KEY_TYPE, type)
                putExtra(KEY_QUESTION_NUMBER, questionNumber)
            }
            activity.startActivity(intent)
        }
    }
}
