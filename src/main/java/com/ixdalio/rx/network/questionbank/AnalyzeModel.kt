/*
 * Carries HTML, plain text and image strings read from JSON, and its accessors swap null or blank
 * values for fallbacks.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyzeModel constructor(
    @Json(name = "htmlContent")
    val _htmlContent: String? = "",
    @Json(name = "content")
    val _content: String? = "",
    @Json(name = "images")
    val imageList: List<String>? = ArrayList()
) {

    fun getContentHtml(): String {
        return _htmlContent ?: ""
    }

    fun getContentText(): String? {
        // Null, empty or whitespace-only text all yield the fixed placeholder.
        return if (_content.isNullOrBlank()) "暂无解析" else _content
    }
}
