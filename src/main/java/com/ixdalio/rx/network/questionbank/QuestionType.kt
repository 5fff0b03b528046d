/*
 * Six question types, running from All, the filter for every type, to None for an unknown one.
 */
package com.ixdalio.rx.network.questionbank

/** 题目类型；value 为接口传输值，description 为显示名称 */
enum class QuestionType(val value: String, val description: String) {
    All("all", "全部题型"),
    Single("single", "单选题"),
    Multiple("multiple", "多选题"),
    Judgment("judgment", "判断题"),
    Subjective("subjective", "主观题"),
    None("none", "未知题型")
}
