/*
 * Runs a paged exercise over collected questions for a subject and section passed in intent
 * extras, filtered by question type. startCollectExercise launches it for a result, then
 * loadPaperInfo checks the extras, fills paperData and fetches the first page through
 * ApiQuestionBank.collectPaperInfo. loadingNextPage and loadingPreviousPage reuse the ids stored
 * in paperData and the type field, merge each page into paperData and call refreshAllData. Each
 * request shows a loading dialog and hides it on both success and failure.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 收藏练习
 */
class CollectExerciseActivity : AbsExerciseActivity() {

    companion object {
        private const val TAG = "ChapterExerciseActivity"

        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_SECTION_ID = "sectionId"
        private const val KEY_TYPE = "type"

        /**
         * The caller's onActivityResult tells results from this screen apart by this request code.
         */
        const val REQUEST_EXERCISE = 0xA1

        fun startCollectExercise(
            activity: Activity, subjectId: String,
            sectionId: String, type: QuestionType = QuestionType.All
        ) {
            val intent = Intent(activity, CollectExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_SECTION_ID, sectionId)
            // Stored as a Serializable extra and read back with getSerializableExtra in
            // loadPaperInfo.
            intent.putExtra(KEY_TYPE, type)
            activity.startActivityForResult(intent, REQUEST_EXERCISE)
        }
    }

    override val exerciseTitle: () -> String = { "收藏练习" }

    override val onBackClick = View.OnClickListener {
        QuestionDialog.exerciseExitDialog(this, {}) {
            finish()
        }
    }

    /**
     * Submitting answers does nothing in collected-question practice.
     */
    override val submitQuestionAnswer: () -> Unit = {}

    /**
     * Set once in loadPaperInfo and reused by both page loaders, so every page is fetched with the
     * same filter.
     */
    private var type: QuestionType = QuestionType.All

    override fun loadPaperInfo() {
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val sectionId = intent.getStringExtra(KEY_SECTION_ID) ?: ""
        // Absent extras become "" through the elvis operator, so a missing id and a blank id both
        // close the screen before any request is sent.
        if (subjectId.isBlank() || sectionId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[${subjectId}]  sectionId[${sectionId}]")
            finish()
            return
        }

        paperData.userId = userId()
        paperData.subjectId = subjectId
        paperData.sectionId = sectionId
        paperData.solution = ExerciseSolution.Exercise

        // A missing extra falls back to All, the same default the launcher uses.
        type = intent.getSerializableExtra(KEY_TYPE) as QuestionType? ?: QuestionType.All

        QuestionDialog.loadingDialog(this)
        // startIndex and itemSize keep their defaults for the first page
        ApiQuestionBank.collectPaperInfo(subjectId, sectionId, type, success = { paperInfoModel ->
            paperData.parsePaperInfoModel(paperInfoModel)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }) { code, msg -> Log.w(TAG, "$code $msg").also { showErrorFrame("$code $msg") };QuestionDialog.loadingDialog(this, false) }
    }

    override fun loadingNextPage() {
        QuestionDialog.loadingDialog(this)
        // Only startIndex is passed, so the page size is the API default. On failure a toast is
        // shown, unlike the first load, which shows the error frame.
        ApiQuestionBank.collectPaperInfo(paperData.subjectId, paperData.sectionId, type,
            paperData.nextPage.startIndex, success = {
                paperData.parseNextPaperInfoModel(it)
                refreshAllData()
                QuestionDialog.loadingDialog(this, false)
            }) { code, msg -> Log.w(TAG, "$code $msg").also { Toast.makeText(this, "$code $msg", Toast.LENGTH_SHORT).show() };QuestionDialog.loadingDialog(this, false) }
    }

    override fun loadingPreviousPage() {
        QuestionDialog.loadingDialog(this)
        // Unlike the next-page call, this passes both startIndex and itemSize from
        // paperData.previousPage.
        ApiQuestionBank.collectPaperInfo(paperData.subjectId, paperData.sectionId, type,
            paperData.previousPage.startIndex, paperData.previousPage.itemSize, {
                paperData.parsePreviousPaperInfoModel(it)
                refreshAllData()
                QuestionDialog.loadingDialog(this, false)
            }) { code, msg -> Log.w(TAG, "$code $msg").also { Toast.makeText(this, "$code $msg", Toast.LENGTH_SHORT).show() };QuestionDialog.loadingDialog(this, false) }
    }

    override fun getQuestion(index: Int) = paperData.getQuestion(index)
}
