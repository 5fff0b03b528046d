/*
 * Turns a BaseResp callback into two lambdas: failures forward the code and message, and success
 * gets no data from the response.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class WrongAnswerQuestionCallback(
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
