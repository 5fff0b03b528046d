/*
 * A response that holds a ReportModel under the key data; if data is omitted, the report is all
 * defaults.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReportResp(
    @Json(name = "data") val report: ReportModel = ReportModel()
) : BaseResp()
