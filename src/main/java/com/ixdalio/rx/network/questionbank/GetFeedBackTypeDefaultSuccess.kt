/*
 * A no-op success handler that discards the received subject list.
 */
package com.ixdalio.rx.network.questionbank

object GetFeedBackTypeDefaultSuccess :
    (List<SubjectListModel>) -> Unit {
    override fun invoke(p1: List<SubjectListModel>) {
    }
}
