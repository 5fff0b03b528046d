/*
 * Holds a subject's question types and sections, each defaulting to an empty list when absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectInfoModel(
    @Json(name = "typeList")
    val typeList: List<QuestionType> = mutableListOf(),
    @Json(name = "list")
    val list: List<SectionModel> = mutableListOf()
)
