/*
 * Holds one section of a tree: list nests child sections of the same type, and every field has a
 * default that the adapter uses when its key is missing.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionModel(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "numberInfo")
    val numberInfo: String = "",
    @Json(name = "isEmphasis")
    val isEmphasis: Boolean = false,
    @Json(name = "status")
    val status: PaperStatus = PaperStatus.None,
    @Json(name = "list")
    val list: MutableList<SectionModel> = mutableListOf()
)
