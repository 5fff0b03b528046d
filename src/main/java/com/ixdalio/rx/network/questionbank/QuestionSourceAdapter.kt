/*
 * Converts QuestionSource constants to and from the plain strings used in JSON, as a Moshi adapter
 * with @FromJson and @ToJson methods.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * ================================================
 * 题目来源枚举值转换
 * ================================================
 */
class QuestionSourceAdapter {
    /**
     * The string is compared against each constant's value in turn. Any string that matches none
     * becomes None instead of failing the parse.
     */
    @FromJson
    fun fromJson(value: String): QuestionSource {
        return when (value) {
            QuestionSource.Collect.value -> QuestionSource.Collect
            QuestionSource.WrongSingle.value -> QuestionSource.WrongSingle
            QuestionSource.WrongMultiple.value -> QuestionSource.WrongMultiple
            QuestionSource.WrongWeekSingle.value -> QuestionSource.WrongWeekSingle
            QuestionSource.WrongWeekMultiple.value -> QuestionSource.WrongWeekMultiple
            else -> QuestionSource.None
        }
    }

    /**
     * Each listed constant writes its own value, and every other constant, None included, writes
     * None's value. A string that fromJson turned into None is therefore written back as None's
     * value, not as the original text.
     */
    @ToJson
    fun toJson(value: QuestionSource): String {
        return when (value) {
            QuestionSource.Collect -> QuestionSource.Collect.value
            QuestionSource.WrongSingle -> QuestionSource.WrongSingle.value
            QuestionSource.WrongMultiple -> QuestionSource.WrongMultiple.value
            QuestionSource.WrongWeekSingle -> QuestionSource.WrongWeekSingle.value
            QuestionSource.WrongWeekMultiple -> QuestionSource.WrongWeekMultiple.value
            else -> QuestionSource.None.value
        }
    }
}
