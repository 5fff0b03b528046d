/*
 * Moshi model of one application entry, which maps server keys such as goodsId and verifyUser to
 * Kotlin property names. The generated adapter uses the empty-string defaults for any key missing
 * from the JSON.
 */
package com.ixdalio.rx.network.apply

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyApplyModel(@Json(name = "goodsId") var applyId: String = "",
                        @Json(name = "goodsPic") var image: String = "",
                        @Json(name = "goodsName") var title: String = "",
                        @Json(name = "status") var auditStatus: String = "",
                        @Json(name = "verifyTime") var date: String = "",
                        @Json(name = "verifyMessage") var desc: String = "",
                        @Json(name = "verifyUser") var auditor: String = "")
