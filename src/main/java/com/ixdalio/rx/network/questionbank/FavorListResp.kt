/*
 * Wraps FavorListModel as the "data" field of a BaseResp reply, defaulting to an empty
 * FavorListModel.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FavorListResp(
        @Json(name = "data") val favorList: FavorListModel = FavorListModel()
): BaseResp()
