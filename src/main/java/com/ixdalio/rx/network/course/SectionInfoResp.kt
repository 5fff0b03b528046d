/*
 * Response wrapper whose "data" field holds the section info, defaulting to an empty model.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionInfoResp(@Json(name = "data") val sectionInfo: SectionInfoModel = SectionInfoModel()) : BaseResp()
