/*
 * Success callback that does nothing with the received user subject.
 */
package com.ixdalio.rx.network.questionbank

internal object UserSubjectSuccessLambda : (UserSubjectModel) -> Unit {
    override fun invoke(p1: UserSubjectModel) {
    }
}
