/*
 * Groups questions of one QuestionType; PaperReportModel holds a list of these read from
 * questionTypeSummaries, with defaults for omitted keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionListModel(
    @Json(name = "type")
    val type: QuestionType = QuestionType.Single,

    @Json(name = "totalNumbers")
    val totalNumbers: Int = 0,

    @Json(name = "questions")
    val questions: List<QuestionModel> = ArrayList(),
)
