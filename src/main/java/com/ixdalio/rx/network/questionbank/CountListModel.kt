package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 各题型的题目数量
 */
@JsonClass(generateAdapter = true)
data class CountListModel(
  @Json(name = "count") val count: Int = 0,
  @Json(name = "type") val type: QuestionType = QuestionType.Single
)
