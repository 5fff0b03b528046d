/*
 * Runs a practice session over a subject's wrong questions, on top of the paging and display in
 * AbsExerciseActivity. Callers launch it through startWrongExercise, which packs the subject id,
 * question source and analyze flag into the intent. loadPaperInfo reads these back into paperData
 * and source, then fetches the first page with ApiQuestionBank.wrongPaperInfo. The paging
 * overrides fetch more pages with the same subject, source and flag, merge them into paperData and
 * call refreshAllData. Answers are uploaded through submitQuestionAnswer when leaving outside the
 * error frame, or from the last-question dialog.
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
import com.ixdalio.rx.network.questionbank.QuestionSource

class WrongExerciseActivity : AbsExerciseActivity() {

    companion object {
        /**
         * Request code handed to startActivityForResult, so the caller can match this activity's
         * result.
         */
        const val REQUEST_EXERCISE = 161 //刷题请求

        private const val TAG = "ChapterExerciseActivity"

        private const val KEY_SUBJECT_ID = "subjectId"

        private const val KEY_SOURCE = "source"

        private const val KEY_ANALYZE = "analyze"

        /**
         * The source is stored as a serializable extra and read back with getSerializableExtra in
         * loadPaperInfo. With analyze set to true the session opens in analysis mode.
         */
        fun startWrongExercise(activity: Activity, subjectId: String , source: QuestionSource = QuestionSource.None, analyze: Boolean = false) {
            Intent(activity, WrongExerciseActivity::class.java).let {

                it.putExtra(KEY_SUBJECT_ID, subjectId)

                it.putExtra(KEY_SOURCE, source)

                it.putExtra(KEY_ANALYZE, analyze)

                activity.startActivityForResult(it, REQUEST_EXERCISE)
            }
        }
    }


    /**
     * Holds None until loadPaperInfo reads the intent. Every wrongPaperInfo and
     * wrongAnswerQuestion call passes it along.
     */
    private var source: QuestionSource = QuestionSource.None

    override val exerciseTitle: ()->String = { "错题练习" }

    /**
     * In the error frame the activity just finishes, without submitting. Otherwise answers are
     * submitted first. In exercise mode the exit dialog then asks for confirmation: its first
     * callback does nothing and its second finishes.
     */
    override val onBackClick: View.OnClickListener = View.OnClickListener {
        if (isInErrorFrame) {
            this@WrongExerciseActivity.finish()
        } else {
            submitQuestionAnswer()
            // 解析模式不予提示直接退出
            if (paperData.solution != ExerciseSolution.Analyze) {
                QuestionDialog.exerciseExitDialog(this@WrongExerciseActivity,
                    { },
                    { this@WrongExerciseActivity.finish() })
            } else {
                this@WrongExerciseActivity.finish()
            }
        }

    }

    /**
     * Uploads only when getUserAnswerQuestion is non-empty. Success is ignored and a failure is
     * only logged, so an upload that fails is not retried here.
     */
    override val submitQuestionAnswer: ()->Unit = {
        paperData.getUserAnswerQuestion().let {
            if (! it.isEmpty()) {
                ApiQuestionBank.wrongAnswerQuestion(
                    this@WrongExerciseActivity.paperData.subjectId,
                    this@WrongExerciseActivity.source,
                    it,
                    { },
                    { code, message ->
                        Log.w(TAG, "$code $message")
                    })
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Routes the hardware back key through onBackClick so both exits behave the same.
        // Returning true consumes the event, so the default finish never runs.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(this@WrongExerciseActivity.currentFocus)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }



    override fun loadPaperInfo() {

        intent.getStringExtra(KEY_SUBJECT_ID).let { id->
            val subjectId = id ?: ""

            // A missing extra becomes an empty string, which counts as blank, so the activity
            // shows a toast and closes.
            if (subjectId.isBlank()) {
                Toast.makeText(this@WrongExerciseActivity, "参数错误，请重试", Toast.LENGTH_SHORT).show()
                Log.w(TAG, "subjectId[$subjectId]")
                finish()
            } else {
                paperData.userId = userId()
                paperData.subjectId = subjectId

                intent.getSerializableExtra(KEY_SOURCE).let {
                    // A missing extra falls back to None.
                    source = it as QuestionSource? ?: QuestionSource.None

                }

                intent.getBooleanExtra(KEY_ANALYZE, false).let { analyze->
                    paperData.solution = if (analyze) ExerciseSolution.Analyze else ExerciseSolution.Exercise
                }

                // The dialog's confirm callback submits the answers and then finishes. The other
                // callback does nothing.
                onLastQuestionAnswered = { QuestionDialog.wrongLastDialog(this, { submitQuestionAnswer(); finish() }, {}) }
                QuestionDialog.loadingDialog(this@WrongExerciseActivity)

                // Both callbacks close the loading dialog opened just above. A failure switches to
                // the error frame, which changes what onBackClick does.
                ApiQuestionBank.wrongPaperInfo(subjectId, source, paperData.solution == ExerciseSolution.Analyze, success = { paperInfo ->

                    if (paperData.solution == ExerciseSolution.Exercise) {
                        // In exercise mode each question's _userAnswerOld is set to an empty
                        // string before parsing. Analysis mode keeps the value the server sent.
                        paperInfo.questionList.forEach {
                            it._userAnswerOld = ""
                        }
                    }
                    paperData.parsePaperInfoModel(paperInfo)
                    refreshAllData()

                    QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
                }, failure = { code, message ->
                    val msg = "$code $message"
                    Log.w(TAG, msg)
                    showErrorFrame(msg)
                    QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
                })
            }
        }

    }


    override fun loadingNextPage() {
        QuestionDialog.loadingDialog(this@WrongExerciseActivity)

        // Requests from nextPage.startIndex with no explicit size. A failure only shows a toast
        // and keeps the pages already loaded.
        ApiQuestionBank.wrongPaperInfo(paperData.subjectId, source, paperData.solution == ExerciseSolution.Analyze, paperData.nextPage.startIndex, success = { models->

            if (paperData.solution == ExerciseSolution.Exercise) {
                models.questionList.forEach {
                    it._userAnswerOld = ""
                }
            }

            paperData.parseNextPaperInfoModel(models)

            refreshAllData()

            QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
        }, failure = { code, message ->
            val msg = "$code $message"
            Log.w(TAG, msg)
            Toast.makeText(this@WrongExerciseActivity, msg, Toast.LENGTH_SHORT).show()
            QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
        })
    }


    override fun loadingPreviousPage() {
        QuestionDialog.loadingDialog(this@WrongExerciseActivity)

        // Passes both previousPage.startIndex and previousPage.itemSize, so the request covers
        // exactly the range that paperData reports for the previous page.
        ApiQuestionBank.wrongPaperInfo(paperData.subjectId, source, paperData.solution == ExerciseSolution.Analyze, paperData.previousPage.startIndex, paperData.previousPage.itemSize, { models->
            if (paperData.solution == ExerciseSolution.Exercise) {
                models.questionList.forEach {
                    it._userAnswerOld = ""
                }
            }
            paperData.parsePreviousPaperInfoModel(models)

            refreshAllData()

            QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
        }, { code, message ->
            val msg = "$code $message"
            Log.w(TAG, msg)
            Toast.makeText(this@WrongExerciseActivity, msg, Toast.LENGTH_SHORT).show()
            QuestionDialog.loadingDialog(this@WrongExerciseActivity, false)
        })
    }


    override fun getQuestion(index: Int): QuestionModel {
        return paperData.getQuestion(index)
    }

    /**
     * Analysis mode opens the wrong-question variant of the answer card. Every other mode uses the
     * base behaviour.
     */
    override fun onAnswerCardClick() {
        when(paperData.solution) {
            ExerciseSolution.Analyze -> {
                AnswerCardDialogFragment.showAnswerCardDialogForWrong(supportFragmentManager)
            }
            else -> super.onAnswerCardClick()
        }
    }
}
