/*
 * A no-op failure handler that drops the error code and message.
 */
package com.ixdalio.rx.network.questionbank

object ExamAnswerQuestionDefaultFailure :
    (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
