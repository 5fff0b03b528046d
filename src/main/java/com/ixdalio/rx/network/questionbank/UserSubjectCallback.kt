/*
 * Adapts an RxCallback for the user-subject response into two lambdas and refreshes the cached
 * subject list from it first.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class UserSubjectCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (UserSubjectModel) -> Unit
) : RxCallback<UserSubjectResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: UserSubjectResp) {
        // The brotherList is what gets written to the subject-list cache, not the user subject
        // itself. An empty brotherList leaves that cache untouched.
        if (model.userSubjectModel.brotherList.isNotEmpty()) {
            ApiSubjectCache.subjectList(model.userSubjectModel.brotherList)
        }
        success(model.userSubjectModel)
    }
}
