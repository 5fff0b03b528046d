/*
 * Starts the question bank's exam page for a plan exam under subject "plan". The context must be
 * an Activity, and duration only appears in the page title.
 */
package com.ixdalio.examkit

import android.app.Activity
import android.content.Context
import com.ixdalio.questionbank.exercise.ExamExerciseActivity

/**
 * 计划考试入口：考试由题库的限时考试页完成（剩余时长以服务端试卷为准）。
 */
object ExamKit {
    /** 计划考试在题库中所属的科目 */
    const val PLAN_SUBJECT_ID = "plan"

    @JvmStatic
    fun openExamActivity(context: Context, examId: String, duration: Int) {
        ExamExerciseActivity.startExamExercise(context as Activity, PLAN_SUBJECT_ID, examId, "考试（${duration}分钟）")
    }
}
