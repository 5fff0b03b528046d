/*
 * Question sources: none, collect, and six wrong-question sets split by single, multiple or
 * judgement type, each also in a week variant.
 */
package com.ixdalio.rx.network.questionbank

/** 题目来源；value 为接口传输值 */
enum class QuestionSource(val value: String) {
    None("none"),
    Collect("collect"),
    WrongSingle("wrongSingle"),
    WrongMultiple("wrongMultiple"),
    WrongWeekSingle("wrongWeekSingle"),
    WrongWeekMultiple("wrongWeekMultiple"),
    WrongJudgement("wrongJudgement"),
    WrongWeekJudgemnt("wrongWeekJudgement")
}
