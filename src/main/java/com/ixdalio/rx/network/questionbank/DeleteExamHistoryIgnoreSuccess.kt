package com.ixdalio.rx.network.questionbank

/** Default success handler that ignores the result. */
internal object DeleteExamHistoryIgnoreSuccess : (String) -> Unit {

    /**
     * Body is empty, so the message from the response is discarded.
     */
    override fun invoke(message: String) {

    }

}
