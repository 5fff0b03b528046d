/*
 * Adapts an RxCallback for ShareUrlResp to two caller-supplied lambdas, passing failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ShareUrlCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (ShareUrlModel) -> Unit
) :
    RxCallback<ShareUrlResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the shareUrl field reaches success, not the whole response.
     */
    override fun onResponse(model: ShareUrlResp) {
        success.invoke(model.shareUrl)
    }
}
