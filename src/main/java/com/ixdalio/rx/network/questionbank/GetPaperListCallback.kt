/*
 * Unwraps PaperListResp so the success lambda gets a list of papers, and passes failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetPaperListCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (showDropdownList: List<PaperListModel>) -> Unit
) : RxCallback<PaperListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: PaperListResp) {
        // Success gets only the rows of paperList, one level deeper than the other list callbacks.
        success.invoke(resp.paperList.rows)
    }
}
