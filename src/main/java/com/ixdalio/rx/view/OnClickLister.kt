/*
 * Callback interface with a single click method that takes no arguments.
 */
package com.ixdalio.rx.view

interface OnClickLister {
    fun onClick()
}
