/*
 * A no-op success handler that discards the received PaperReportModel.
 */
package com.ixdalio.rx.network.questionbank

object GetPaperReportDefaultSuccess :
    (PaperReportModel) -> Unit {
    override fun invoke(p1: PaperReportModel) {
    }
}
