/*
 * Success callback that does nothing with the received subject list.
 */
package com.ixdalio.rx.network.questionbank

internal object SubjectListSuccessLambda : (List<SubjectListModel>) -> Unit {
    override fun invoke(p1: List<SubjectListModel>) {
    }
}
