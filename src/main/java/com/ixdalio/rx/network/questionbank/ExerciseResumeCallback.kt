package com.ixdalio.rx.network.questionbank

import android.util.Log
import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.callback.RxCallback

class ExerciseResumeCallback internal constructor() : RxCallback<BaseResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        Log.d("onExerciseResume", "$errorCode $message")
    }

    /**
     * Logs the response status and message, separated by a space.
     */
    override fun onResponse(model: BaseResp) {
        Log.d("onExerciseResume", "${model.status} ${model.message}")
    }
}
