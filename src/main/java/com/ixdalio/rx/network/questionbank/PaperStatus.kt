/*
 * Three paper or chapter states, each pairing its wire string with a Chinese label.
 */
package com.ixdalio.rx.network.questionbank

/** 试卷/章节作答状态；value 为接口传输值 */
enum class PaperStatus(val value: String, val description: String) {
    None("none", "未开始"),
    Answered("answered", "已完成"),
    Unanswered("unanswered", "继续考试")
}
