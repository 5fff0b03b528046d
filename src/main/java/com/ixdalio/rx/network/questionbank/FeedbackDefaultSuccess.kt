/*
 * A no-op success handler that discards the received message string.
 */
package com.ixdalio.rx.network.questionbank

object FeedbackDefaultSuccess :
    (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
