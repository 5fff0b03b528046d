/*
 * Adapts an RxCallback for BaseResp to two caller-supplied lambdas, passing failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class SaveUserSubjectCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (String) -> Unit
) :
    RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * A successful response carries no payload of its own here, so success receives only the
     * response's message text.
     */
    override fun onResponse(model: BaseResp) {
        success.invoke(model.message)
    }
}
