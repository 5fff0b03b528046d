/*
 * Adapts an RxCallback over BaseResp to two lambdas: errors pass through unchanged, and any
 * response calls success without reading its body.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class ChapterAnswerQuestionCallback (
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, message: String) =failure.invoke(errorCode, message)

    override fun onResponse(model: BaseResp) = success.invoke()

}
