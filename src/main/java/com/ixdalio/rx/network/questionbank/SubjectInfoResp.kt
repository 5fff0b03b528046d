/*
 * A response whose "data" key holds a SubjectInfoModel, defaulting to an empty one, extending
 * BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectInfoResp(
    @Json(name = "data")
    val subjectInfo: SubjectInfoModel = SubjectInfoModel()
) : BaseResp()
