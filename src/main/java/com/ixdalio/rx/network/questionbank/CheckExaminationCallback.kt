/*
 * Maps a BaseResp to the success or failure lambda, treating a delivered response as failure
 * unless its status is zero.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class CheckExaminationCallback(
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val success: () -> Unit
) : RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, message: String) =failure.invoke(errorCode, message)

    override fun onResponse(model: BaseResp) {
        // A nonzero status, for example 1, becomes the error code and is passed with the
        // response's message.
        if(model.status == 0) {
            success.invoke()
        } else {
            failure.invoke(model.status, model.message)
        }
    }

}
