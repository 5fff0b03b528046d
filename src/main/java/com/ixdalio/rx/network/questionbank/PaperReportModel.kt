package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 试卷报告
 */

@JsonClass(generateAdapter = true)
data class PaperReportModel(
    @Json(name = "score") val score: Double = 0.0,
    // 试卷名字
    @Json(name = "name") val name : String = "",
    // 试卷总分
    @Json(name = "totalScore") val totalScore: Double = 0.0,
    // 用时
    @Json(name = "answerDuration") val answerDuration: String = "0",
    @Json(name = "duration") val duration: Int = 0,
    // 击败率
    @Json(name = "beatRate") val beatRate: String = "0%",
    // 正确率
    @Json(name = "rightRate") val rightRate: String = "0%",
    @Json(name = "answerCount") val answerCount: Int = 0,
    // 排名
    @Json(name = "ranking") val ranking: Int = 0,
    @Json(name = "questionTypeSummaries") val list: List<QuestionListModel> = ArrayList()
)
