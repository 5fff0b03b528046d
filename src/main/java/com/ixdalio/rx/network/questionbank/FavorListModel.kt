/*
 * Holds a list of CountListModel and a mutable list of SectionModel, both defaulting to empty
 * lists.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavorListModel(
        @Json(name = "countList") val countList: List<CountListModel> = mutableListOf(),
        @Json(name = "list") val list: MutableList<SectionModel> = mutableListOf()
)
