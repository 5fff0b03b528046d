/*
 * Adapts an RxCallback for WrongListResp to two caller-supplied lambdas, passing failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class WrongListCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (WrongListModel) -> Unit
) :
    RxCallback<WrongListResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the wrongList field reaches success, not the whole response.
     */
    override fun onResponse(model: WrongListResp) {
        success.invoke(model.wrongList)
    }
}
