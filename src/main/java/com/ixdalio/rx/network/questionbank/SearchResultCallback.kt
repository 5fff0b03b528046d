/*
 * Adapts an RxCallback for SearchResultResp to two caller-supplied lambdas, passing failures
 * through unchanged and giving success the result list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SearchResultCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (List<SearchResultModel>) -> Unit
) :
    RxCallback<SearchResultResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * The resultList field is passed on as is, so an empty list reaches success unchanged.
     */
    override fun onResponse(model: SearchResultResp) {
        success.invoke(model.resultList)
    }
}
