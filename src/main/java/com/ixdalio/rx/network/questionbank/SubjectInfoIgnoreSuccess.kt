/*
 * A no-op handler that accepts a SubjectInfoModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

private object SubjectInfoIgnoreSuccess : Function1<SubjectInfoModel, Unit> {
    override fun invoke(it: SubjectInfoModel) {

    }
}
