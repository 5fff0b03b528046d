package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 搜索结果：一个类别及其下匹配的题库
 */
@JsonClass(generateAdapter = true)
data class SearchResultModel(
    @Json(name = "id") val id: String = "",
    @Json(name = "name") val name: String = "",
    @Json(name = "list") val list: List<SubjectListModel> = arrayListOf()
)
