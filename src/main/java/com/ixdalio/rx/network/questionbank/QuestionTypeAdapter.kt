/*
 * Converts QuestionType constants to and from their JSON strings, as a Moshi adapter with
 * @FromJson and @ToJson methods.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * ================================================
 * 问题类型枚举值转换
 * ================================================
 */
class QuestionTypeAdapter {
    /**
     * Any string that matches none of the four listed values becomes All instead of failing the
     * parse.
     */
    @FromJson
    fun fromJson(value: String): QuestionType {
        return when (value) {
            QuestionType.Single.value -> QuestionType.Single
            QuestionType.Multiple.value -> QuestionType.Multiple
            QuestionType.Judgment.value -> QuestionType.Judgment
            QuestionType.Subjective.value -> QuestionType.Subjective
            else -> QuestionType.All
        }
    }

    /**
     * Every constant not listed, All included, writes All's value.
     */
    @ToJson
    fun toJson(value: QuestionType): String {
        return when (value) {
            QuestionType.Single -> QuestionType.Single.value
            QuestionType.Multiple -> QuestionType.Multiple.value
            QuestionType.Judgment -> QuestionType.Judgment.value
            QuestionType.Subjective -> QuestionType.Subjective.value
            else -> QuestionType.All.value
        }
    }
}
