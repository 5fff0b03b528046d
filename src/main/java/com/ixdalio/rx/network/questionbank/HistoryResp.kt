/*
 * Response whose "data" array becomes historyList, empty when absent, alongside inherited message
 * and status.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryResp(
        @Json(name = "data") val historyList: List<HistoryModel> = mutableListOf()
): BaseResp()
