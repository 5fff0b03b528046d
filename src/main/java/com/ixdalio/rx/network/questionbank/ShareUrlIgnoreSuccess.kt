/*
 * A no-op handler that accepts a ShareUrlModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

private object ShareUrlIgnoreSuccess : Function1<ShareUrlModel, Unit> {
    override fun invoke(it: ShareUrlModel) {

    }
}
