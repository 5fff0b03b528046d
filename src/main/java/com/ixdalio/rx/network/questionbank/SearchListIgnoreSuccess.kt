/*
 * A no-op handler that accepts a SearchListModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

private object SearchListIgnoreSuccess : Function1<SearchListModel, Unit> {
    override fun invoke(it: SearchListModel) {

    }
}
