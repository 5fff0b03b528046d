/*
 * Adapts an RxCallback over BaseResp into a failure lambda and a no-argument success lambda. The
 * response body itself is discarded.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class SubmitPaperCallback(
    private val failure: (Int, String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: BaseResp) {
        success()
    }
}
