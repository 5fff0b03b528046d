/*
 * A no-op handler, typed as (Int, String) -> Unit, which is the same type as Function2.
 */
package com.ixdalio.rx.network.questionbank

private object SubjectCategoriesIgnoreFailure : (Int, String) -> Unit {
    override fun invoke(errorCode: Int, message: String) {

    }
}
