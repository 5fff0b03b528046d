/*
 * Holds one document entry's fields as plain strings, including its url and size.
 */
package com.ixdalio.rx.network.document

data class DocumentChild(
        var coin: String,
        var downs: String,
        var id: String,
        var name: String,
        var reads: String,
        var url: String,
        var size:String
)
