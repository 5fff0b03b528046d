/*
 * Turns a PaperInfoResp into a PaperInfoModel for success, or into an error, so success only ever
 * receives a paper that has at least one question.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ChapterPaperInfoCallback (
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (paperInfo: PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {

    override fun onFailure(errorCode: Int, message: String) = failure.invoke(errorCode, message)

    /**
     * A missing paperInfo, a null questionList and an empty one all go to failure with code 9999
     * and the same fixed message.
     */
    override fun onResponse(model: PaperInfoResp) {
        val paperInfo = model.paperInfo
        if (paperInfo != null) {
            val questionList = paperInfo.questionList
            if (questionList == null || questionList.isEmpty()) {
                failure.invoke(9999, "当前章节没有试题")
            } else {
                success.invoke(paperInfo)
            }
        } else {
            failure.invoke(9999, "当前章节没有试题")
        }
    }

}
