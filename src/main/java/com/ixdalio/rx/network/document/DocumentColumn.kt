/*
 * Named, typed column whose children Gson reads from the JSON key documents.
 */
package com.ixdalio.rx.network.document

import com.google.gson.annotations.SerializedName

data class DocumentColumn(
    var id: String,
    var name: String,
    var type: String,
    @SerializedName("documents") var children: ArrayList<DocumentChild>
)
