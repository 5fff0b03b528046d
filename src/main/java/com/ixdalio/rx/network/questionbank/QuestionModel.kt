/*
 * Holds one question as read from JSON, with raw, nullable answer, status and score fields. Two
 * inner wrappers give null-free access to these fields: UserAnswer handles the answer text and
 * status, and QuestionScore handles the scores. Both wrappers read and write the outer object's
 * fields directly, so changes made through them are what the model holds.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuestionModel(
  @Json(name = "id")
  val questionId: String = "",

  @Json(name = "chapterId")
  val sectionId: String? = "",

  @Json(name = "htmlContent")
  val htmlContent: String = "",

  @Json(name = "content")
  val content: String = "",

  @Json(name = "images")
  val imageList: MutableList<String>? = mutableListOf(),

  @Json(name = "type")
  val type: QuestionType = QuestionType.All,

  @Json(name = "userAnswer")
  var _userAnswerOld: String? = "",

  @Json(name = "isFavor")
  var isFavor: Boolean = false,

  @Json(name = "score")
  val _score: Double? = 0.0,

  @Json(name = "userScore")
  var _userScore: Double? = 0.0,

  @Json(name = "choices")
  val choices: MutableList<ChoiceModel> = mutableListOf(),

  @Json(name = "answer")
  val answer: String = "",

  @Json(name = "status")
  var _status: AnswerStatue? = AnswerStatue.None,

  @Json(name = "analyze")
  val analyze: AnalyzeModel = AnalyzeModel(),

  @Json(name = "statistic")
  val statistic: StatisticModel = StatisticModel()
) {
  /**
   * Properties declared in the class body, including the wrappers, are left out of the data
   * class's equals, hashCode, copy and toString.
   */
  var isReadAnalyze = false

  /**
   * 用户作答信息
   */
  inner class UserAnswer {

    /**
     * Stores the new text, marks the answer as changed and sets the status to Answered in one
     * step.
     */
    fun modifyUserAnswer(answer: String) {
      showAnswer = answer
      isAnswerModify = true
      _status = AnswerStatue.Answered
    }

    var answerStatus: AnswerStatue
      get() = _status ?: AnswerStatue.None
      set(value) {
        _status = value
      }

    // 多选题答案中没有逗号时，按字符以逗号分隔
    var showAnswer: String
      get() = if (type == QuestionType.Multiple) {
        // For Multiple questions, a stored answer with no comma is split into one character per
        // item, so "ABD" reads as "A,B,D". An answer that already has a comma is returned
        // unchanged. A null answer reads as "".
        _userAnswerOld?.let {
          val ch = it.toCharArray().firstOrNull { v ->
            v == ','
          }

          if (ch == null) {
            StringBuilder().apply {
              for (i in 0..it.lastIndex) {

                val c = if (i in 0..it.lastIndex) {
                  it[i]
                } else {
                  ' '
                }

                if (!c.isWhitespace()) {
                  append(c)
                }

                if (i != it.lastIndex) {
                  append(',')
                }
              }
            }.toString()
          } else {
            it
          }
        }.orEmpty()
      } else {
        // Other question types return the stored text as is, with null read as "".
        _userAnswerOld.orEmpty()
      }
      private set(value) {
        _userAnswerOld = value
      }

    fun isAnswerRight(): Boolean {
      // This is an exact string match, so a Multiple answer must equal the comma-separated form,
      // such as "A,B,D".
      return showAnswer == answer
    }

    var isAnswerModify: Boolean = false
      private set

    /**
     * 是否已经查看
     */
    var isViewed: Boolean = false
  }

  /**
   * Each instance makes its own wrappers, so a copy starts with isAnswerModify, isViewed and
   * isUserScoreSaved set to false.
   */
  val userAnswerWrapper = UserAnswer()

  /**
   * 分数信息
   */
  inner class QuestionScore {
    val score: Double
      get() = _score ?: 0.0

    var userScore: Double
      get() = _userScore ?: 0.0
      set(s) {
        _userScore = s
      }

    // A null score counts as 0. With a score of 5.0, a userScore of 5.0 is valid, but 6.0 or -1.0
    // is not.
    fun isUserScoreValid(): Boolean {
      return userScore >= 0 && userScore <= score
    }

    var isUserScoreSaved = false
  }

  val questionScore = QuestionScore()

  /**
   * Stays -1 until a caller sets a number.
   */
  var questionNumber: Int = -1
}
