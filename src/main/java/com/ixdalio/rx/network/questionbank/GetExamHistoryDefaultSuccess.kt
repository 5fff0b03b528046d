/*
 * A no-op success handler that discards the received history list.
 */
package com.ixdalio.rx.network.questionbank

object GetExamHistoryDefaultSuccess :
    (List<HistoryModel>) -> Unit {
    override fun invoke(p1: List<HistoryModel>) {
    }
}
