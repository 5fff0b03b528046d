/*
 * Shows the report for one exam record as answer-card groups keyed by question type, reading the
 * subject and record id from the launching Intent. Tapping a number, or the all or wrong analysis
 * buttons, opens the analysis page for this record, and the share item goes to ShareUtil. Launch
 * it through startPaperReportActivity so both extras are set.
 */
package com.ixdalio.questionbank.activity

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.AnswerCardGroupAdapter
import com.ixdalio.questionbank.exercise.ExamAnalyzeExerciseActivity
import com.ixdalio.questionbank.exercise.ExerciseSolution
import com.ixdalio.questionbank.exercise.ExerciseSolutionAddition
import com.ixdalio.questionbank.utils.ShareUtil
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.ExamAnalysisType
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 考试成绩报告：得分、答题卡（点题号看该题解析）、全部解析与错题解析入口、分享。
 */
class PaperReportActivity : BaseActivity() {

    /**
     * Empty rather than null when an extra is missing, so every API and analysis call gets a
     * string.
     */
    private var subjectId = ""
    private var recordId = ""

    override fun getLayoutResId() = R.layout.activity_paper_report

    override fun init() {
        subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        recordId = intent.getStringExtra(KEY_RECORD_ID) ?: ""
        title = "成绩报告"
        findViewById<RecyclerView>(R.id.paper_report_list).layoutManager = LinearLayoutManager(this)
        // Both analysis buttons open at question 1.
        findViewById<View>(R.id.all_analysis).setOnClickListener { analyze(ExamAnalysisType.All, 1) }
        findViewById<View>(R.id.wrong_analysis).setOnClickListener { analyze(ExamAnalysisType.Wrong, 1) }
        loadReport()
    }

    private fun loadReport() {
        val tips = findViewById<TextView>(R.id.no_data_tips)
        ApiQuestionBank.getPaperReport(subjectId, recordId, { report ->
            // 题号按报告中的顺序连续编号（服务端已给出题号时保留）
            var number = 0
            // Keeps question types in the order they first appear in the report.
            val questionMap = LinkedHashMap<QuestionType, List<QuestionModel>>()
            report.list.forEach { group ->
                group.questions.forEach { q ->
                    number++
                    if (q.questionNumber < 1) q.questionNumber = number
                }
                // Groups of one type are merged: a report of Single(3), Multiple(2), Single(1)
                // with no numbers yields Single 1-3 and 6, then Multiple 4-5.
                questionMap[group.type] = (questionMap[group.type] ?: emptyList()) + group.questions
            }
            tips.visibility = View.GONE
            findViewById<RecyclerView>(R.id.paper_report_list).adapter = AnswerCardGroupAdapter(
                ExerciseSolution.Analyze, questionMap, ExerciseSolutionAddition.Report, report
            ) { analyze(ExamAnalysisType.All, it.questionNumber) }
        }, { code, message ->
            tips.visibility = View.VISIBLE
            // The same text, the message followed by the code in parentheses, goes to the tips
            // view and to a toast.
            tips.text = "$message($code)"
            Toast.makeText(this, "$message($code)", Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Every analysis entry passes through here with this page's subject and record ids.
     */
    private fun analyze(type: ExamAnalysisType, questionNumber: Int) =
        ExamAnalyzeExerciseActivity.startExamAnalyzeExerciseActivity(this, subjectId, recordId, type, questionNumber)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share_bar) {
            // Returning true keeps the share item from reaching the superclass.
            ShareUtil.checkPermissionForShare(this, subjectId, recordId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // ShareUtil gets every permission result this page receives, whatever the request code.
        ShareUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object {
        private const val KEY_RECORD_ID = "recordId"
        private const val KEY_SUBJECT_ID = "subjectId"

        /**
         * Takes recordId before subjectId.
         */
        fun startPaperReportActivity(activity: Activity, recordId: String, subjectId: String) {
            activity.startActivity(Intent(activity, PaperReportActivity::class.java).apply {
                putExtra(KEY_RECORD_ID, recordId)
                putExtra(KEY_SUBJECT_ID, subjectId)
            })
        }
    }
}
