/*
 * Score given to one question by id; missing keys fall back to an empty id and 0.0.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectiveScoreModel(@Json(name = "questionId") val questionId: String = "",
                                @Json(name = "score") val score: Double = 0.0)
