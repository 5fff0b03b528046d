/*
 * Gson model of a document category, where the JSON key "list" fills children.
 */
package com.ixdalio.rx.network.document

import com.google.gson.annotations.SerializedName

data class DocumentCategory(
        var id: String,
        var image_url: String?,
        var name: String,
        @SerializedName("list") var children: ArrayList<DocumentCategoryChild>
)
