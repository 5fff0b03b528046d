package com.ixdalio.rx.tangrammodule

/** Fetches a card's cells (JSON array text) for url against baseUrl; called on an io thread, may block. */
interface AsyncLoadListener {
    fun asyncLoad(url: String, baseUrl: String): String?
}
