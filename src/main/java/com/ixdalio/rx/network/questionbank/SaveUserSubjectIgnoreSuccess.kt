/*
 * A no-op String handler that ignores the message it is given.
 */
package com.ixdalio.rx.network.questionbank

private object SaveUserSubjectIgnoreSuccess : Function1<String, Unit> {
    override fun invoke(it: String) {

    }
}
