/*
 * Adapts an RxCallback of BaseResp to two lambdas, and passes failures through unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

internal class FeedbackCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (messgae: String) -> Unit
) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: BaseResp) {
        // Only the message text of the response is passed on, and the rest of BaseResp is dropped.
        success.invoke(resp.message)
    }
}
