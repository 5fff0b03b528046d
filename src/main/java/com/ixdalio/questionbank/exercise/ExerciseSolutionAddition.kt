/*
 * Extra flag passed alongside ExerciseSolution into AnswerCardGroupAdapter by the answer card and
 * report pages.
 */
package com.ixdalio.questionbank.exercise

/** 答题卡附加模式：普通、错题解析（已查看/未查看）、成绩报告（带报告头） */
enum class ExerciseSolutionAddition {
    None, WrongAnalyze, Report
}
