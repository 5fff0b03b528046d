/*
 * Response wrapper extending BaseResp whose "data" field becomes a PaperInfoModel, which defaults
 * to an empty model when absent.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperInfoResp(
    @Json(name = "data") val paperInfo: PaperInfoModel? = PaperInfoModel()): BaseResp() {
}
