/*
 * Holds a document's read details, where votes alone may be null.
 */
package com.ixdalio.rx.network.document

data class DocumentReadEntity(
     var id: String,
     var coin: String,
     var name: String,
     var votes: String?,
     var has_voted: Boolean,
     var url: String
)
