/*
 * Routes an AnalyzeResp's question list to success, or to failure with an error code chosen by the
 * ExamAnalysisType given at construction.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class ExamAnalysisCallback (
    private val failure: (errorCode: Int, message: String) -> Unit,
    private val type: ExamAnalysisType,
    private val success: (questionList: List<QuestionModel>) -> Unit
) : RxCallback<AnalyzeResp>() {

    override fun onFailure(errorCode: Int, message: String) =failure.invoke(errorCode, message)

    override fun onResponse(model: AnalyzeResp) {
        val questionList = model.questionList
        // A null or empty list gives 9995 for All and 9994 for Wrong. Any other type calls neither
        // lambda.
        if(questionList == null || questionList.isEmpty()) {
            when(type){
                ExamAnalysisType.All -> failure.invoke(9995, "当前考试没有试题")
                ExamAnalysisType.Wrong -> failure.invoke(9994, "当前考试没有错题")
                else -> {}
            }
        } else {
            success.invoke(questionList)
        }
    }

}
