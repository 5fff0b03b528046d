/*
 * A no-op (Int, String) handler that discards every error code and message.
 */
package com.ixdalio.rx.network.questionbank

private object SearchResultIgnoreFailure : Function2<Int, String, Unit> {
    override fun invoke(errorCode: Int, message: String) {

    }
}
