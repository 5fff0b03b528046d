/*
 * Callback for two copy actions: to the phone or to the clipboard.
 */
package com.ixdalio.rx.view

interface FabSelectlistener {
    fun copyToPhone()
    fun copyToClipboard()
}
