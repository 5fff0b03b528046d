/*
 * Three paper filters; All, for example, pairs the wire string "all" with the badge "全部".
 */
package com.ixdalio.rx.network.questionbank

/** 试卷类型；value 为接口传输值，tag 为列表角标 */
enum class PaperType(val value: String, val description: String, val tag: String) {
    All("all", "全部试卷", "全部"),
    Past("past", "历年真题", "真题"),
    Mock("mock", "模拟考试", "模拟")
}
