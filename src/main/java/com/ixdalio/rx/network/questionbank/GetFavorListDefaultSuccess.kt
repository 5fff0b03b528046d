/*
 * A no-op success handler that discards the received FavorListModel.
 */
package com.ixdalio.rx.network.questionbank

object GetFavorListDefaultSuccess :
    (FavorListModel) -> Unit {
    override fun invoke(p1: FavorListModel) {
    }
}
