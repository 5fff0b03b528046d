package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 考试选项
 */
@JsonClass(generateAdapter = true)
data class ChoiceModel(
  /**答案代码*/
  @Json(name = "code") val code: String = "",
  @Json(name = "htmlContent") val htmlContent: String = "",
  @Json(name = "content") val content: String = "",
  /**选项图片*/
  @Json(name = "images") val imageList: List<String>? = arrayListOf()
)
