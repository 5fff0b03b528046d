/*
 * Runs a timed exam on a paper fetched by subject and exam id, then switches to a manual-scoring
 * mode for subjective questions before the final submission opens a report. loadPaperInfo fills
 * the shared paperData from examPaperInfo, picks Exam or ExamScore mode from the remaining time,
 * and wires the submit button and the last-question hook. Every submission path goes through
 * submitPaperAction, which sends answers only, steers to the next question to score, or sends
 * scores and answers and finishes. Back presses and the timer's end first save pending answers
 * through submitQuestionAnswer.
 */
package com.ixdalio.questionbank.exercise

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.ixdalio.questionbank.activity.PaperReportActivity
import com.ixdalio.questionbank.userId
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.ixdalio.rx.network.questionbank.QuestionModel
import com.ixdalio.rx.network.questionbank.QuestionType

class ExamExerciseActivity : AbsExerciseActivity() {
    /**
     * Scoring mode shows a fixed scoring label; otherwise the title read from the intent in
     * loadPaperInfo is shown.
     */
    override val exerciseTitle: () -> String =
        {
            if (paperData.solution == ExerciseSolution.ExamScore) "手动评分" else showTitle
        }

    /**
     * The error frame closes at once without saving anything. Otherwise answers are saved before
     * the mode-specific exit dialog appears, so they are sent whichever choice the user makes;
     * only the trailing lambda finishes.
     */
    override val onBackClick: View.OnClickListener = View.OnClickListener { v ->
        if (isInErrorFrame) {
            finish()
            return@OnClickListener
        }

        submitQuestionAnswer()

        if (paperData.solution == ExerciseSolution.ExamScore) {
            QuestionDialog.examExitScoreDialog(this, {}) {
                finish()
            }
        } else {
            QuestionDialog.examExitDialog(this, {}) {
                finish()
            }
        }
    }

    /**
     * Skipped once the final submission has succeeded, and when no answers are collected, so no
     * empty request is sent; failures are only logged.
     */
    override val submitQuestionAnswer: () -> Unit =
        {
            if (!submitPaperSucceed) {
                val answers = paperData.getUserAnswerQuestion()
                if(answers.isNotEmpty()){
                    ApiQuestionBank.examAnswerQuestion(
                        paperData.subjectId,
                        paperData.recordId,
                        answers,
                        {},
                        { code, message ->
                            Log.w(TAG, "$code $message")
                        })
                }
            }
        }


    /**
     * Set by onTimerEnd; it keeps the last-question dialog from appearing, so only the time-up
     * dialog leads to submission.
     */
    var isTimeEnd = false

    /**
     * Becomes true only after submitPaperScore succeeds, and from then on stops
     * submitQuestionAnswer from sending answers again.
     */
    private var submitPaperSucceed = false
    private var showTitle = DEFAULT_TITLE

    /**
     * Exam mode asks for confirmation first, scoring mode submits straight away, and any other
     * solution does nothing.
     */
    private val onSubmitPaperClickListener = View.OnClickListener { v ->
        when (paperData.solution) {
            ExerciseSolution.Exam -> {
                QuestionDialog.examSubmitPaperDialog(this, { submitPaperAction() }, {})
            }
            ExerciseSolution.ExamScore -> {
                submitPaperAction()
            }
            else -> {
            }
        }
    }

    /**
     * The hardware back key is routed to the same handler as the toolbar back button and the event
     * is consumed, so the default finish cannot skip the save and the exit dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick.onClick(currentFocus)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Also called again from submitPaper to reload the paper after submission. Blank or missing
     * ids show a toast and close the screen.
     */
    override fun loadPaperInfo() {
        val subjectId = this.intent.getStringExtra(KEY_SUBJECT_ID) ?: ""
        val examId = this.intent.getStringExtra(KEY_EXAM_ID) ?: ""

        if (subjectId.isBlank() || examId.isBlank()) {
            Toast.makeText(this, "参数错误，请重试", Toast.LENGTH_SHORT).show()
            Log.w(TAG, "subjectId[$subjectId]  examId[$examId]")
            finish()
            return
        }

        paperData.userId = userId()
        paperData.subjectId = subjectId
        // Starts in exam mode; the response below may switch it to scoring mode.
        paperData.solution = ExerciseSolution.Exam

        showTitle = this.intent.getStringExtra(KEY_TITLE) ?: DEFAULT_TITLE

        QuestionDialog.loadingDialog(this)

        ApiQuestionBank.examPaperInfo(subjectId, examId, {
            // For subjective questions with a non-blank shown answer, that text is passed to
            // modifyUserAnswer before the model is parsed.
            it.questionList.forEach {
                val content = it.userAnswerWrapper.showAnswer
                if(it.type == QuestionType.Subjective && content.isNotBlank()){
                    it.userAnswerWrapper.modifyUserAnswer(content)
                }
            }

            paperData.parsePaperInfoModel(it)
            // The whole paper arrives in one page; the screen opens at the question to go on with.
            paperData.setCurrentQuestionByNumber(it.lastQuestion.questionNumber)

            // A remaining time of zero or below, for example 0 after a reload, opens the paper in
            // scoring mode with the timer hidden; any positive value starts the timer.
            if (paperData.examRemainingTime <= 0) {
                paperData.solution = ExerciseSolution.ExamScore
                hideTimer()
            } else {
                setupTimer()
            }
            refreshAllData()

            // In scoring mode the screen moves from the resumed question to the first question
            // still needing a score, then refreshes again.
            if (paperData.solution == ExerciseSolution.ExamScore && paperData.hasNeedScoreQuestion()) {
                paperData.needScoreQuestion()?.let {
                    paperData.setCurrentQuestionByNumber(it.questionNumber)
                    refreshAllData()
                }
            }
            QuestionDialog.loadingDialog(this, false)
        }, { code, message ->
            val error = "$code $message"
            Log.w(TAG, error)
            showErrorFrame(error)
            QuestionDialog.loadingDialog(this, false)
        })

        // Runs when the last question is answered and offers submission, unless the timer has
        // already ended.
        onLastQuestionAnswered = {
            if (!isTimeEnd) {
                QuestionDialog.examLastDialog(this, {
                    submitPaperAction()
                }, {})
            }
        }

        showSubmitPaperButton(onSubmitPaperClickListener)
    }

    /**
     * The answer card reuses the same listener, so it gets the same confirmation rules.
     */
    override fun onAnswerCardSubmitPaperClicked(v: View) {
        onSubmitPaperClickListener.onClick(v)
    }

    override fun getQuestion(index: Int): QuestionModel {
        return paperData.getQuestion(index)
    }

    /**
     * The flag is set before anything else so the last-question dialog stays hidden; answers are
     * saved, and the time-up dialog only offers submission.
     */
    override fun onTimerEnd() {
        isTimeEnd = true
        submitQuestionAnswer()
        QuestionDialog.examTimeUpDialog(this) {
            submitPaperAction()
        }
    }

    /**
     * While a question still needs a score, exam mode submits answers and scoring mode steers to
     * that question. Once none is left, scores and answers are sent in any mode, other solutions
     * included.
     */
    fun submitPaperAction() {
        if (paperData.hasNeedScoreQuestion()) {
            when (paperData.solution) {
                ExerciseSolution.Exam -> {
                    submitPaper()
                }
                ExerciseSolution.ExamScore -> {
                    QuestionDialog.examScoreContinueDialog(this) {
                        paperData.solution = ExerciseSolution.ExamScore
                        hideTimer()
                        paperData.needScoreQuestion()?.let {
                            paperData.setCurrentQuestionByNumber(it.questionNumber)
                            refreshAllData()
                        }
                    }
                }
                else -> {

                }
            }
        } else {
            submitPaperScore()
        }
    }

    /**
     * Sends the answers with an empty score list. On success the scoring prompt appears only if
     * questions still need a score; on failure a toast shows and the screen stays open.
     */
    private fun submitPaper() {
        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.submitPaper(
                paperData.subjectId,
                paperData.recordId,
                ArrayList(),
                paperData.getUserAnswerQuestion(),
                {
                    QuestionDialog.loadingDialog(this, false)
                    // Subjective questions still need a manual score, so once the user accepts,
                    // the paper is loaded again: the submitted paper comes with its key and
                    // analysis and opens in scoring mode at the first question to score.
                    if (paperData.hasNeedScoreQuestion()) {
                        //存在主观题
                        QuestionDialog.examScoreDialog(this) {
                            hideTimer()
                            loadPaperInfo()
                        }
                    }
                },
                { code, message ->
                    val error = "$code $message"
                    Log.w(TAG, error)
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    QuestionDialog.loadingDialog(this, false)
                });
    }

    /**
     * On success opens the report for this record, sets the success flag and closes; on failure a
     * toast shows and scoring can be retried.
     */
    private fun submitPaperScore() {
        QuestionDialog.loadingDialog(this)
        ApiQuestionBank.submitPaper(
                paperData.subjectId,
                paperData.recordId,
                paperData.getUserScoreQuestion(),
                paperData.getUserAnswerQuestion(),
                {
                    QuestionDialog.loadingDialog(this, false)
                    PaperReportActivity.startPaperReportActivity(this, paperData.recordId, paperData.subjectId)
                    submitPaperSucceed = true
                    finish()
                },
                { code, message ->
                    val error = "$code $message"
                    Log.w(TAG, error)
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                    QuestionDialog.loadingDialog(this, false)
                });
    }

    /**
     * Left empty because no further pages are ever requested.
     */
    override fun loadingPreviousPage() {

    }

    override fun loadingNextPage() {

    }

    companion object {
        private const val TAG = "ChapterExerciseActivity"
        private const val KEY_SUBJECT_ID = "subjectId"
        private const val KEY_EXAM_ID = "examId"
        private const val KEY_TITLE = "title"
        private const val DEFAULT_TITLE = "考试"

        /**
         * Request code for startActivityForResult (0xA1 is 161); callers match it when the result
         * comes back.
         */
        const val REQUEST_EXERCISE = 0xA1

        /**
         * The default title has the same text as DEFAULT_TITLE; blank ids passed here make
         * loadPaperInfo close the screen.
         */
        fun startExamExercise(activity: Activity, subjectId: String, examId: String, title: String = "考试") {
            val intent = Intent(activity, ExamExerciseActivity::class.java)
            intent.putExtra(KEY_SUBJECT_ID, subjectId)
            intent.putExtra(KEY_EXAM_ID, examId)
            intent.putExtra(KEY_TITLE, title)
            activity.startActivityForResult(intent, REQUEST_EXERCISE)
        }

    }
}
