package com.ixdalio.rx.activity

/** A tap on a row of a sectioned list: section index and row index within it. */
interface OnRecyclerViewItemClickListener {
    fun onClick(section: Int, position: Int)
}
