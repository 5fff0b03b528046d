/*
 * Success callback that does nothing with the received paper.
 */
package com.ixdalio.rx.network.questionbank

internal object WrongPaperInfoSuccessLambda : (PaperInfoModel) -> Unit {
    override fun invoke(p1: PaperInfoModel) {
    }
}
