/*
 * Adapts an RxCallback for ReportResp to two caller-supplied lambdas, passing failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ReportCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (ReportModel) -> Unit
) :
    RxCallback<ReportResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the report field reaches success, not the whole response.
     */
    override fun onResponse(model: ReportResp) {
        success.invoke(model.report)
    }
}
