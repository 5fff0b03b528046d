/*
 * A no-op success handler that discards the received paper list.
 */
package com.ixdalio.rx.network.questionbank

object GetPaperListDefaultSuccess :
    (List<PaperListModel>) -> Unit {
    override fun invoke(p1: List<PaperListModel>) {
    }
}
