/*
 * Two analysis modes: review every question, or only the wrong ones.
 */
package com.ixdalio.rx.network.questionbank

/** 考试解析类型；value 为接口传输值 */
enum class ExamAnalysisType(val value: String) {
    All("all"),
    Wrong("wrong")
}
