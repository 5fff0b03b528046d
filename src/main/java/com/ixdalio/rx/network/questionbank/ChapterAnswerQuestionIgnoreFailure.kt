package com.ixdalio.rx.network.questionbank

/** Default failure handler that ignores the error. */
internal object ChapterAnswerQuestionIgnoreFailure : (Int, String) -> Unit {

    /**
     * Body is empty, so the error code and message are dropped.
     */
    override fun invoke(errorCode: Int, message: String) {

    }

}
