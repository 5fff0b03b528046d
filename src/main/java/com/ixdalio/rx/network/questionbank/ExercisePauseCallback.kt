/*
 * Logs the result of a BaseResp request at debug level under the tag onExercisePause, with no
 * value passed back to the caller.
 */
package com.ixdalio.rx.network.questionbank

import android.util.Log
import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class ExercisePauseCallback internal constructor() : RxCallback<BaseResp>() {

    /**
     * Logs the error code and message together, separated by a space.
     */
    override fun onFailure(errorCode: Int, message: String) {
        Log.d("onExercisePause", "$errorCode $message")
    }

    override fun onResponse(model: BaseResp) {
        Log.d("onExercisePause", "${model.status} ${model.message}")
    }
}
