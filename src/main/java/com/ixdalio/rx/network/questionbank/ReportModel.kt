/*
 * Holds a question-bank report decoded from JSON, with a default for every property so that
 * missing keys still produce a complete object.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON key answerCount maps to the property answeredCount.
 */
@JsonClass(generateAdapter = true)
data class ReportModel(
    @Json(name = "score") val score: Double = .0,
    @Json(name = "answerCount") val answeredCount: Int = 0,
    @Json(name = "beatRate") val beatRate: String = "0%",
    @Json(name = "rightRate") val rightRate: String = "0%",
    @Json(name = "time") val time: String = "0",
    @Json(name = "days") val days: Int = 0,
    @Json(name = "suggest") val suggest: String = "",
    @Json(name = "ranking") val ranking: Int = 0
)
