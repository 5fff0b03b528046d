/*
 * A no-op handler that accepts a ReportModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

private object ReportIgnoreSuccess : Function1<ReportModel, Unit> {
    override fun invoke(it: ReportModel) {

    }
}
