/*
 * Connects Tangram's async card loading to RxJava. Four factory functions return Consumers that
 * apply a finished LoadGroupOp or LoadMoreOp to the card it carries. Two pairs of functions turn
 * switch and refresh requests into Observable streams. The observables and emitters are private
 * top-level fields, so every CardLoadSupport instance shares them. Nothing reaches a stream unless
 * someone has subscribed through observeCardSwitch or observeCardRefresh, because reactiveDoSwitch
 * and reactiveDoRefresh drop values while no emitter is stored.
 */
package com.ixdalio.rx.tangrammodule.support

import com.tmall.wireless.tangram.dataparser.concrete.Card
import com.tmall.wireless.tangram.op.LoadGroupOp
import com.tmall.wireless.tangram.op.LoadMoreOp
import com.tmall.wireless.tangram.structure.BaseCell
import com.tmall.wireless.tangram.support.async.CardLoadSupport

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

private var mSwitchCardObservable: Observable<BaseCell<*>>? = null

private var mSwitchObserver: ObservableEmitter<BaseCell<*>>? = null

private var mRefreshCardObservable: Observable<Card>? = null

private var mRefreshObserver: ObservableEmitter<Card>? = null


/**
 * Keeps the card's first cell on top and replaces the rest with the result. For example, cells [t,
 * a, b] with result [c, d] become [t, c, d]. A null result leaves the cells alone and marks the
 * card not loaded.
 */
fun CardLoadSupport.asDoSwitchFinishConsumer(): Consumer<LoadGroupOp?> {
    return Consumer { b ->
        b?.let {
            it.arg1.loading = false
            val newCell: MutableList<BaseCell<*>> = it.arg2 as MutableList<BaseCell<*>>? ?: run {
                it.arg1.loaded = false
                return@Consumer
            }
            it.arg1.loaded = true
            val oldCell = it.arg1.cells[0]
            // The result list itself is changed and becomes the card's cell list.
            newCell.add(0, oldCell)
            it.arg1.cells = newCell
            it.arg1.notifyDataChange()
        }
    }
}

/**
 * Refreshes a card's cells and keeps its first and last cells only if their action is in the kept
 * set. For example, [h(refresh), a, b, t(switch_tab)] with result [x, y] becomes [h, x, y]. A null
 * or empty result keeps the old cells and sets loaded false.
 */
fun CardLoadSupport.asDoRefreshFinishConsumerWithHeader(): Consumer<LoadGroupOp?> {
    return Consumer { b ->
        b?.let {
            it.arg1.loading = false
            val newCell = it.arg2 as List<BaseCell<*>>?
            if (newCell.isNullOrEmpty()) {
                it.arg1.loaded = false
                return@Consumer
            }
            it.arg1.loaded = true
            if (it.arg1.cells.size > 0) {
                val header = it.arg1.cells[0]
                // A card with only one cell has no separate last cell, so that one cell is handled
                // only as the header.
                var bottomTab: BaseCell<*>? = null
                if (it.arg1.cells.size > 1) {
                    bottomTab = it.arg1.cells.last()
                }
                // Header and tab are read before this call because it empties the list they come
                // from.
                it.arg1.removeAllCells()
                // The first and last cells are kept around the new data only when they are action cells
                if (header.allBizParams["action"] == "refresh"
                    || header.allBizParams["action"] == "course_categories"
                    || header.allBizParams["action"] == "more_categories"
                    || header.allBizParams["action"] == "more_module_data"
                ) {
                    it.arg1.addCell(header)
                }
                it.arg1.addCells(newCell)
                bottomTab?.let { tab ->
                    if (tab.allBizParams["action"] == "refresh"
                        || tab.allBizParams["action"] == "course_categories"
                        || tab.allBizParams["action"] == "more_categories"
                        || tab.allBizParams["action"] == "more_module_data"
                    ) {
                        it.arg1.addCell(tab)
                    }
                }
            } else {
                it.arg1.addCells(newCell)
            }
            it.arg1.notifyDataChange()
        }
    }
}


fun CardLoadSupport.asDoLoadFinishConsumerWithHeader(): Consumer<LoadGroupOp?> {
    return Consumer { b ->
        b?.let {
            it.arg1.loading = false
            val newCell = it.arg2 as List<BaseCell<*>>?
            if (newCell.isNullOrEmpty()) {
                it.arg1.loaded = false
                return@Consumer
            }
            it.arg1.loaded = true
            it.arg1.addCells(newCell)
            it.arg1.notifyDataChange()
        }
    }
}
/**
 * hasMore takes arg3 in every case, but page only goes up when cells arrived. So after an empty
 * page the next request uses the same page number.
 */
fun CardLoadSupport.asDoLoadMoreFinishConsumerWithHeader(): Consumer<LoadMoreOp?> {
    return Consumer { b ->
        b?.let {
            it.arg1.loading = false
            it.arg1.loaded = true
            val new = it.arg2 as List<BaseCell<*>>?
            if (new.isNullOrEmpty()) {
                it.arg1.hasMore = it.arg3
                return@Consumer
            }
            it.arg1.addCells(new)
            it.arg1.page++
            it.arg1.hasMore = it.arg3
            it.arg1.notifyDataChange()
        }
    }
}

fun CardLoadSupport.observeCardRefresh(): Observable<Card> {
    if (mRefreshCardObservable == null) {
        // Each new subscription overwrites the stored emitter, so only the latest subscriber
        // receives refresh requests. Disposing the latest subscription clears the emitter.
        mRefreshCardObservable = Observable.create<Card> { e ->
            mRefreshObserver = e
            // The identity check stops an older subscription's disposal from clearing the emitter
            // of a newer subscriber.
            e.setCancellable { if (mRefreshObserver === e) mRefreshObserver = null }
        }
    }
    return mRefreshCardObservable!!
}

fun CardLoadSupport.reactiveDoRefresh(card: Card) {
    mRefreshObserver?.onNext(card)
}

/**
 * Uses the same one-observable, latest-subscriber scheme as observeCardRefresh, but carries the
 * clicked cell.
 */
fun CardLoadSupport.observeCardSwitch(): Observable<BaseCell<*>> {
    if (mSwitchCardObservable == null) {
        mSwitchCardObservable = Observable.create<BaseCell<*>> { e ->
            mSwitchObserver = e
            e.setCancellable { if (mSwitchObserver === e) mSwitchObserver = null }
        }
    }
    return mSwitchCardObservable!!
}

fun CardLoadSupport.reactiveDoSwitch(cell: BaseCell<*>) {
    mSwitchObserver?.onNext(cell)
}
