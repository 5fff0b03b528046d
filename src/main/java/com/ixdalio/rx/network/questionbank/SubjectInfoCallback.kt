/*
 * Adapts an RxCallback for SubjectInfoResp to two caller-supplied lambdas, passing failures
 * through unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SubjectInfoCallback internal constructor(
    private val failure: (Int, String) -> Unit,
    private val success: (SubjectInfoModel) -> Unit
) :
    RxCallback<SubjectInfoResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure.invoke(errorCode, message)
    }

    /**
     * Only the subjectInfo field reaches success, not the whole response wrapper.
     */
    override fun onResponse(model: SubjectInfoResp) {
        success.invoke(model.subjectInfo)
    }
}
