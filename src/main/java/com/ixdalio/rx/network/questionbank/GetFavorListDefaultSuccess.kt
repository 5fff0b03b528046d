package com.ixdalio.rx.network.questionbank

/**
 * No-op: the favor list model is received and ignored.
 */
object GetFavorListDefaultSuccess :
    (it: FavorListModel) -> Unit {
    override fun invoke(p1: FavorListModel) {
    }
}
