package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WrongListModel(
    /**
     * int totalWrongNumber	总错题数
     */
    @Json(name = "totalWrongNumber")
    val count: Int = 0,
    /**
     * int historyNumber	历史所有错题数
     */
    @Json(name = "historyNumber")
    val historyNumber: Int = 0,
    /**
     * int newWrongNumber	本题新错题数
     */
    @Json(name = "newWrongNumber")
    val newWrongNumber: Int = 0,
    /**
     * int radioWrongNumber	单选总错题数
     */
    @Json(name = "radioWrongNumber")
    val single: Int = 0,
    /**
     * int multipleWrongNumber	多选总错题数
     */
    @Json(name = "multipleWrongNumber")
    val multiple: Int = 0,
    /**
     * int radioNewWrongNumber	单选新错题数
     */
    @Json(name = "radioNewWrongNumber")
    val weekSingle: Int = 0,
    /**
     * int multipleNewWrongNumber	多选新错题数
     */
    @Json(name = "multipleNewWrongNumber")
    val weekMultiple: Int = 0,
    /**
     * int judgementNewWrongNumber	判断新错题数
     */
    @Json(name = "judgementNewWrongNumber")
    val judgeNewWrongNumber: Int = 0,
    /**
     * int judgementWrongNumber	判断总错题数
     */
    @Json(name = "judgementWrongNumber")
    val judgeWrongNumber: Int = 0
)
