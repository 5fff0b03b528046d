/*
 * Adapts an RxCallback for SearchListResp to two caller-supplied lambdas, passing failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SearchListCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (SearchListModel) -> Unit
) :
    RxCallback<SearchListResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the searchData field reaches success, not the whole response.
     */
    override fun onResponse(model: SearchListResp) {
        success.invoke(model.searchData)
    }
}
