/*
 * Carries one answered question to and from JSON. Every property has a default, so a missing key
 * leaves that value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Kotlin property status is bound to the JSON key "answerStatus", and readAnalyze defaults to
 * true when missing.
 */
@JsonClass(generateAdapter = true)
data class UserAnswerQuestionModel(

    /**试题序号 */
    @Json(name = "questionIndex") val questionIndex: Int = 0,
    /**试题id */
    @Json(name = "questionId") val questionId: String = "",
    /**
     *  用户答案
     */
    @Json(name = "answer") val answer: String = "",
    /**
     *  是否阅读解析
     */
    @Json(name = "readAnalyze") val readAnalyze: Boolean = true,

    /**答题状态 */
    @Json(name = "answerStatus") val status: AnswerStatue = AnswerStatue.None,
    /**
     *  试题类型
     */
    @Json(name = "questionType") val questionType: QuestionType = QuestionType.None,
    /**
     * 章节ID
     */
    @Json(name = "chapterId") val chapterId: String = ""
)
