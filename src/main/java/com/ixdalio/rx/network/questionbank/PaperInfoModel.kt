/*
 * Holds an exam paper's progress and question list as nullable raw fields filled from JSON. The
 * public getters and the two inner helper objects replace nulls with fixed fallbacks.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaperInfoModel(
    /**
     * 用户考试记录id
     */
    @Json(name = "recordId") val _recordId: String? = "",
    /**
     * 试题总数
     */
    @Json(name = "totalSize") val _totalSize: Int? = 0,
    /**
     * 获取题目的偏移量
     */
    @Json(name = "pageOffset") val _pageOffset: Int?= 0,
    /**
     * 上次作答题目id
     */
    @Json(name = "lastQuestionId") val _lastQuestionId: String?= "",
    /**
     * 上次作答题目号码
     */
    @Json(name = "lastQuestionNo") val _lastQuestionNumber: String?= "1",
    /**
     * 可作答的总时长
     */
    @Json(name = "duration") val _examDuration: Int?= 0,
    /**
     * 考试剩余时间
     */
    @Json(name = "remainingTime") val _examRemainingTime: Int?= 0,
    @Json(name = "list") val _list: List<QuestionModel>? = ArrayList()) {

  val totalSize
    get() = _totalSize ?: 0

  val pageOffset
    get() = _pageOffset ?: 0

  val questionList
    get() = _list ?: ArrayList()

  /**
   * Both helpers are inner classes created once per instance, and their getters read the outer
   * fields each time they are called.
   */
  val lastQuestion = LastQuestion()

  val examInfo = ExamInfo()

  inner class LastQuestion {
    val questionId
      get() = _lastQuestionId ?: ""

    val questionNumber
      get() = (_lastQuestionNumber ?: "1").toInt()
  }

  inner class ExamInfo {
    val recordId
      get() = _recordId ?: ""

    // 分钟换算为秒
    val examDuration
      get() = (_examDuration ?: 0) * 60

    /**
     * Returned as stored with no unit conversion, whereas examDuration is multiplied by 60, for
     * example 90 becomes 5400.
     */
    val examRemainingTime
      get() = _examRemainingTime ?: 0
  }

}
