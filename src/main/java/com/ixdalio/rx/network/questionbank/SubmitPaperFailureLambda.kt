/*
 * Failure callback that does nothing with its code and message.
 */
package com.ixdalio.rx.network.questionbank

internal object SubmitPaperFailureLambda : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
    }
}
