/*
 * Runs the chapter exercise screen for one subject, section and question type. getIntent packs
 * these into extras, and loadPaperInfo reads them into the inherited paperData and fetches the
 * first page from ApiQuestionBank. loadingNextPage and loadingPreviousPage then fetch pages around
 * it from the start indexes that paperData keeps. The type field set during loadPaperInfo is
 * reused by every later page request and by answer submission. The hardware back key and the top
 * back button share one exit path.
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
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

/**
 * 章节练习页面
 */
class ChapterExerciseActivity : AbsExerciseActivity() {
    /**
     * Stays All until loadPaperInfo reads the intent extra, so page loads run before that query
     * all types.
     */
    private var type: QuestionType = QuestionType.All

    //  页面标题
    override val exerciseTitle: () -> String = { "章节练习" }

    // 顶部 返回按键
    override val onBackClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // After a failed first load shows the error frame, the screen closes without
            // submitting or asking.
            if (isInErrorFrame) {
                finish()
            } else {
                // Answers are sent before the dialog appears, so they go out even if the user then
                // stays on the screen.
                submitQuestionAnswer()
                QuestionDialog.exerciseExitDialog(this@ChapterExerciseActivity, { }) {
                    finish()
                }
            }
        }
    }

    /**
     * Only a back key-down goes to the shared back handler; returning true stops the default back
     * handling, and other keys reach super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(currentFocus)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Nothing is sent when no question has a user answer. Success is ignored and failure is only
     * logged, so the user is never told.
     */
    override val submitQuestionAnswer: () -> Unit = {
        val userAnswerQuestion = paperData.getUserAnswerQuestion()
        val unansweredQuestionIndex = paperData.getUnansweredQuestionIndex()
        if (userAnswerQuestion.isNotEmpty()) {
            ApiQuestionBank.chapterAnswerQuestion(paperData.subjectId, paperData.sectionId, unansweredQuestionIndex, type, userAnswerQuestion,
                { }, { code, msg -> Log.w(TAG, "$code $msg") })
        }
    }

    companion object {
        private const val TAG = "ChapterExerciseActivity"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_SECTION_ID = "sectionId"
        private const val KEY_TYPE = "type"

        /**
         *
         * @param subjectId 科目ID
         * @param sectionId 章节ID
         * @param type 习题类型
         */
        fun getIntent(activity: Activity, subjectId: String, sectionId: String,
                      type: QuestionType = QuestionType.All): Intent {
            val intent = Intent(activity, ChapterExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_SECTION_ID, sectionId)
            intent.putExtra(KEY_TYPE, type)
            return intent
        }
    }

    override fun loadPaperInfo() {
        val subjectId = intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val sectionId = intent.getStringExtra(KEY_SECTION_ID) ?: ""
        // A missing extra becomes an empty string, so a missing or blank id shows a toast, logs
        // both ids and closes the screen without any request.
        if (subjectId.isNotBlank() && sectionId.isNotBlank()) {
            paperData.userId = userId()
            paperData.subjectId = subjectId
            paperData.sectionId = sectionId
            paperData.solution = ExerciseSolution.Exercise

            type = intent.getSerializableExtra(KEY_TYPE) as QuestionType? ?: QuestionType.All
            // The first action submits the answers and closes the screen; the second opens the
            // answer card with the value 1.
            onLastQuestionAnswered = { QuestionDialog.chapterLastDialog(this, { submitQuestionAnswer(); finish() }, { onAnswerCardClicked(1) }) }
            // The loading dialog opened here is closed in both the success and the failure
            // callback.
            QuestionDialog.loadingDialog(this)
            // 起始位置与条数使用默认值
            ApiQuestionBank.chapterPaperInfo(subjectId, sectionId, type, success = {
                paperData.parsePaperInfoModel(it)
                refreshAllData()
                QuestionDialog.loadingDialog(this, false)
            }) { code, msg ->
                "$msg($code)".let {
                    Log.w(TAG, it)
                    // Only the first load shows the error frame; the two paging loads just log a
                    // failure.
                    showErrorFrame(it)
                }
                QuestionDialog.loadingDialog(this, false)
            }
        } else {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  sectionId[$sectionId]")
            finish()
        }
    }

    /**
     * Sends only the next start index, so the page size is the API default.
     */
    override fun loadingNextPage() {
        QuestionDialog.loadingDialog(this)
        // 条数使用默认值
        ApiQuestionBank.chapterPaperInfo(paperData.subjectId, paperData.sectionId, type, paperData.nextPage.startIndex, success = {
            paperData.parseNextPaperInfoModel(it)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }) { code, msg ->
            Log.w(TAG, "$msg($code)")
            QuestionDialog.loadingDialog(this, false)
        }
    }

    override fun loadingPreviousPage() {
        QuestionDialog.loadingDialog(this)
        // Passes both the start index and the item size that paperData keeps for the previous
        // page.
        ApiQuestionBank.chapterPaperInfo(paperData.subjectId, paperData.sectionId, type, paperData.previousPage.startIndex, paperData.previousPage.itemSize, {
            paperData.parsePreviousPaperInfoModel(it)
            refreshAllData()
            QuestionDialog.loadingDialog(this, false)
        }, { code, msg ->
            Log.w(TAG, "$msg($code)")
            QuestionDialog.loadingDialog(this, false)
        })
    }

    override fun getQuestion(index: Int): QuestionModel = paperData.getQuestion(index)
}
