/*
 * Maps the response's "data" object to paperList, defaulting to an empty wrapper when the key is
 * absent.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperListResp(
    @Json(name = "data")
    val paperList: PaperListModelWrapper = PaperListModelWrapper()
) : BaseResp()
