/*
 * Response wrapper whose "data" object is read into a WrongListModel, which defaults to all-zero
 * counts.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WrongListResp(
    @Json(name = "data")
    val wrongList: WrongListModel = WrongListModel()
) : BaseResp()
