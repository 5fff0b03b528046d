/*
 * Delivers a PaperInfoModel to success only when the response holds a paper with a non-empty
 * question list, and otherwise reports failure.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class CollectPaperInfoCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: (paperInfo: PaperInfoModel) -> Unit
) : RxCallback<PaperInfoResp>() {

    override fun onFailure(errorCode: Int, message: String) =failure.invoke(errorCode, message)

    /**
     * This is the same check as ChapterPaperInfoCallback, but each no-questions case uses code
     * 9998, so the two callbacks give different codes.
     */
    override fun onResponse(model: PaperInfoResp) {
        val paperInfo = model.paperInfo
        if(paperInfo != null) {
            val questionList = paperInfo.questionList
            if (questionList == null || questionList.isEmpty()) {
                failure.invoke(9998, "当前章节没有试题")
            } else {
                success.invoke(paperInfo)
            }
        } else {
            failure.invoke(9998, "当前章节没有试题")
        }
    }

}
