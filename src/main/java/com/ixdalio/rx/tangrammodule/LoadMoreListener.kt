package com.ixdalio.rx.tangrammodule

/** Fetches one more page of a card's cells (JSON array text); called on an io thread, may block. */
interface LoadMoreListener {
    fun loadMore(url: String, baseUrl: String, page: Int): String?
}
