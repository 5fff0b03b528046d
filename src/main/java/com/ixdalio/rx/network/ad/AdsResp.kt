/*
 * Kotlin data-class form of the ad response, where "data" becomes ads and is empty when absent.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsResp(@Json(name = "data") val ads: List<AdModel> = arrayListOf()) : BaseResp()
