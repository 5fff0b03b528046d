/*
 * Adapts an RxCallback over BaseResp to two lambdas: errors pass through, and every response hands
 * its message to success without checking status.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class DeleteExamHistoryCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (message: String) -> Unit
) : RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, message: String) = failure.invoke(errorCode, message)

    override fun onResponse(model: BaseResp) = success.invoke(model.message)

}
