/*
 * Callback that gets the position of a clicked row from `BaseAdapter`.
 */
package com.ixdalio.planmodulekotlin.base

interface OnRecyclerViewItemClickLister {
    fun onItemClick(position: Int)
}
