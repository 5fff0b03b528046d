/*
 * Turns a PaperInfoResp into either its PaperInfoModel or a failure, and passes transport failures
 * to the failure lambda unchanged.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

internal class ExamPaperInfoCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {
    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    // A paper without questions is reported as a failure
    override fun onResponse(resp: PaperInfoResp) {
        // A null paperInfo and a null or empty questionList both produce code 9996 with the same
        // message, sent through onFailure and so into the failure lambda.
        resp.paperInfo?.run {
            if (questionList.isNullOrEmpty()) {
                onFailure(9996, "当前考试没有试题")
            } else {
                success.invoke(this)
            }
        } ?: onFailure(9996, "当前考试没有试题")
    }
}
