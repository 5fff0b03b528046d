/*
 * A no-op success handler that discards the received PaperInfoModel.
 */
package com.ixdalio.rx.network.questionbank

object ExamPaperInfoDefaultSuccess :
    (PaperInfoModel) -> Unit {
    override fun invoke(p1: PaperInfoModel) {
    }
}
