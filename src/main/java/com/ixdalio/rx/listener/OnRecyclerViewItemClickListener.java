/*
 * Click callback for a list row, given the row's position.
 */
package com.ixdalio.rx.listener;

public interface OnRecyclerViewItemClickListener {
    void onClick(int position);
}
