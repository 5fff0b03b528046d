/*
 * Holds one history entry's id, exam id, name, question count, begin time, status and type, with
 * some JSON keys mapped to shorter property names; every field has a default, so missing keys
 * still produce a model.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HistoryModel(
        @Json(name = "id") val id: String = "",
        @Json(name = "examinationId") val examinationId: String = "",
        @Json(name = "examinationName") val name: String = "",
        @Json(name = "totalQuestionNumbers") val count: Int = 0,
        @Json(name = "examBeginTime") val time: String = "",
        @Json(name = "status") val status: PaperStatus = PaperStatus.None,
        @Json(name = "type") val type: PaperType = PaperType.All
)
