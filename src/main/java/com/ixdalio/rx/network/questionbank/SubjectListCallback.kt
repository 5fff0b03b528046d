/*
 * Adapts an RxCallback for subject-list responses into two lambdas and also caches a received list
 * through ApiSubjectCache before reporting success.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SubjectListCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (List<SubjectListModel>) -> Unit
) : RxCallback<SubjectListResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SubjectListResp) {
        // An empty list skips the write, so the earlier cached list survives, yet success still
        // receives the empty list.
        if (model.subjectList.isNotEmpty()) {
            ApiSubjectCache.subjectList(model.subjectList)
        }
        success(model.subjectList)
    }
}
