/*
 * Unwraps HistoryResp so the success lambda gets its historyList, and passes failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetExamHistoryCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (List<HistoryModel>) -> Unit
) : RxCallback<HistoryResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: HistoryResp) {
        // There is no emptiness check, so an empty historyList still reaches success.
        success.invoke(resp.historyList)
    }
}
