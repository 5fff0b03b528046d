/*
 * Unwraps FavorListResp so the success lambda gets its favorList model, and passes failures
 * through unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetFavorListCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (model: FavorListModel) -> Unit
) : RxCallback<FavorListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: FavorListResp) {
        // The whole FavorListModel is passed on, not a list taken out of it.
        success.invoke(resp.favorList)
    }
}
