/*
 * Shows a paper's name, question count and duration from intent extras. Its button starts the exam
 * for that paper and closes this screen. A missing description extra falls back to a default
 * PaperListModel, while subjectId must be present.
 */
package com.ixdalio.questionbank.activity

import android.widget.TextView

import com.ixdalio.questionbank.R
import com.ixdalio.questionbank.exercise.ExamExerciseActivity
import com.ixdalio.rx.network.questionbank.PaperListModel
import com.umeng.analytics.MobclickAgent

class PaperDescriptionActivity : BaseActivity() {

    private var subjectId = ""

    override fun getLayoutResId() = R.layout.activity_paper_description

    override fun init() {
        // The non-null assertion throws if the screen is started without subjectId.
        subjectId = intent.getStringExtra("subjectId")!!
        val paper = intent.getSerializableExtra("description") as PaperListModel? ?: PaperListModel()
        findViewById<TextView>(R.id.paper_name).text = paper.name
        findViewById<TextView>(R.id.total).text = getString(R.string.total_tip, paper.count)
        findViewById<TextView>(R.id.duration).text = getString(R.string.duration_tip, paper.duration)
        findViewById<TextView>(R.id.submit_btn).setOnClickListener {
            ExamExerciseActivity.startExamExercise(this, subjectId, paper.id, paper.name)
            // finish removes this page, so going back from the exam skips it.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("题库试题说明页面")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("题库试题说明页面")
    }
}
