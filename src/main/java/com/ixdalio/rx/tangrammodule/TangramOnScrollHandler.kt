package com.ixdalio.rx.tangrammodule

import androidx.recyclerview.widget.RecyclerView
import com.tmall.wireless.tangram.TangramEngine

/** Tells the engine about scrolling, which drives its auto load-more and exposure. */
class TangramOnScrollHandler(private val engine: TangramEngine) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        engine.onScrolled()
    }
}
