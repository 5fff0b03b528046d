package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A missing "data" key gives empty history and hot lists; message and status come from BaseResp.
 */
@JsonClass(generateAdapter = true)
data class SearchListResp(
    @Json(name = "data") val searchData: SearchListModel = SearchListModel()
) : BaseResp()
