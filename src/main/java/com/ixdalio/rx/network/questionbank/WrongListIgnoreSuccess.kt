/*
 * A no-op handler that accepts a WrongListModel and does nothing with it.
 */
package com.ixdalio.rx.network.questionbank

private object WrongListIgnoreSuccess : Function1<WrongListModel, Unit> {
    override fun invoke(it: WrongListModel) {

    }
}
