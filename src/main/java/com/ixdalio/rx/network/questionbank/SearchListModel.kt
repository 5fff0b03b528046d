/*
 * Holds two string lists, historyList and hotList, read from JSON; each one defaults to an empty
 * list when its key is missing.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchListModel(
    @Json(name = "historyList") val historyList: List<String> = mutableListOf(),
    @Json(name = "hotList") val hotList: List<String> = mutableListOf()
)
