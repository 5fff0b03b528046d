/*
 * Adapts an RxCallback for category responses into two lambdas. Failures pass the code and message
 * through unchanged, and a response hands over only its subjectCategory list.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.callback.RxCallback

class SubjectCategoriesCallback(
    private val failure: (Int, String) -> Unit,
    private val success: (List<CategoryListModel>) -> Unit
) : RxCallback<SubjectCategoryResp>() {

    override fun onFailure(errorCode: Int, message: String) {
        failure(errorCode, message)
    }

    override fun onResponse(model: SubjectCategoryResp) {
        success(model.subjectCategory)
    }
}
