/*
 * Plain data model for a child category entry, where isTitle defaults to false.
 */
package com.ixdalio.rx.network.document

data class DocumentCategoryChild(
        var id: String,
        var image_url: String?,
        var name: String,
        var isTitle: Boolean = false
)
