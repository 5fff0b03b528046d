/*
 * A no-op handler that accepts a SearchResultModel list and ignores it.
 */
package com.ixdalio.rx.network.questionbank

private object SearchResultIgnoreSuccess : Function1<List<SearchResultModel>, Unit> {
    override fun invoke(it: List<SearchResultModel>) {

    }
}
