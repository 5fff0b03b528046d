/*
 * Five answer states: none, right, wrong, unanswered and answered.
 */
package com.ixdalio.rx.network.questionbank

/** 作答状态；value 为接口传输值 */
enum class AnswerStatue(val value: String) {
    None("none"),
    Right("right"),
    Wrong("wrong"),
    Unanswered("unanswered"),
    Answered("answered")
}
