package com.ixdalio.rx.network.questionbank

/** Default success handler that ignores the result. */
internal object ExamAnalysisIgnoreSuccess : (List<QuestionModel>) -> Unit {

    /**
     * Body is empty, so the analysed question list is discarded unused.
     */
    override fun invoke(questionList: List<QuestionModel>) {

    }

}
