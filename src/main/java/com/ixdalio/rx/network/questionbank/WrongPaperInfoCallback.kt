/*
 * Adapts an RxCallback for paper-info responses into two lambdas and treats a response without
 * questions as a failure.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class WrongPaperInfoCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: PaperInfoResp) {
        // A null paperInfo, and a paper whose questionList is null or empty, both reach failure
        // with the same code and message. So success only ever sees a paper with questions.
        model.paperInfo?.run {
            if (this.questionList.isNullOrEmpty()) {
                failure(9997, "当前类型没有试题")
            } else {
                success(this)
            }
        } ?: failure(9997, "当前类型没有试题")
    }
}
