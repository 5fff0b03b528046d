package com.ixdalio.rx.dialog

/** Called when the user agrees to the protocol. */
interface ProtocolClickListener {
    fun protocolClick()
}
