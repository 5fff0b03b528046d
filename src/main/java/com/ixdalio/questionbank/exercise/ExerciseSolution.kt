/*
 * Mode passed to the answer card and question pages to choose which views and buttons appear.
 */
package com.ixdalio.questionbank.exercise

/** 答题模式：练习、考试、考试评分、解析 */
enum class ExerciseSolution {
    Exercise, Exam, ExamScore, Analyze
}
