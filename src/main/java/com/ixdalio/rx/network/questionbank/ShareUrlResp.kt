/*
 * Response body whose "data" object becomes shareUrl, with message and status coming from
 * BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareUrlResp(@Json(name = "data") val shareUrl: ShareUrlModel = ShareUrlModel()) :
    BaseResp()
