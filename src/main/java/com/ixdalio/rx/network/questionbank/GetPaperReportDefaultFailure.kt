package com.ixdalio.rx.network.questionbank

object GetPaperReportDefaultFailure :
    (errorCode: Int, message: String) -> Unit {
    /**
     * Does nothing, so report load errors are silently ignored.
     */
    override fun invoke(p1: Int, p2: String) {
    }
}
