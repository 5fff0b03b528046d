/*
 * A no-op failure handler that ignores the error code and message.
 */
package com.ixdalio.rx.network.questionbank

object GetPaperListDefaultFailure :
    (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
