/*
 * Moshi reply of a question-bank search, with matched categories under "data" and status from
 * BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter falls back to an empty list when "data" is absent.
 */
@JsonClass(generateAdapter = true)
data class SearchResultResp(
    @Json(name = "data") val resultList: List<SearchResultModel> = arrayListOf()
) : BaseResp()
