/*
 * Adapts an RxCallback for PaperReportResp to two caller-supplied lambdas, passing failures
 * through unchanged and giving success only the unwrapped report.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class PaperReportCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (PaperReportModel) -> Unit
) :
    RxCallback<PaperReportResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the paperReport field reaches the caller, not the response wrapper itself.
     */
    override fun onResponse(model: PaperReportResp) {
        success.invoke(model.paperReport)
    }
}
