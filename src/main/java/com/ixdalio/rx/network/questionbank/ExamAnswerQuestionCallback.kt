/*
 * Adapts an RxCallback of BaseResp to two plain lambdas, and passes failures through unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

internal class ExamAnswerQuestionCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: BaseResp) {
        // The response body is ignored, so success takes no arguments.
        success.invoke()
    }
}
