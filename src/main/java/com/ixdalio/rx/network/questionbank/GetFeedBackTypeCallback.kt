/*
 * Unwraps SubjectListResp so the success lambda gets its subjectList, and passes failures through
 * unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class GetFeedBackTypeCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (showDropdownList: List<SubjectListModel>) -> Unit
) : RxCallback<SubjectListResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(resp: SubjectListResp) {
        // The list is passed on whole, so an empty subjectList still counts as success.
        success.invoke(resp.subjectList)
    }
}
