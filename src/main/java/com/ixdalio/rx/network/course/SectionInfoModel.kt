/*
 * Moshi model for a section's video address and two integer time lists, each empty when absent.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SectionInfoModel(
    @Json(name = "video") val videoUrl: String = "",
    @Json(name = "takeTimeList") val timeList: List<Int> = arrayListOf(),
    @Json(name = "questionTimeList") val questionTimeList: List<Int> = arrayListOf()
)
