/*
 * Converts UserAnswerQuestionModel to and from a seven-key JSON object through Moshi. fromJson
 * reads keys in any order, matches each one to a position in options, and passes its value to an
 * adapter for that type. An explicit null is rejected and unknown keys are skipped. Keys that
 * never appear take their values from a default-constructed model. toJson writes all seven keys in
 * a fixed order, and a null model throws.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserAnswerQuestionModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserAnswerQuestionModel>() {
  /**
   * fromJson dispatches on the position of each name in this list, so reordering it would send
   * values to the wrong fields. The key "answerStatus" fills the status property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("questionIndex", "questionId",
      "answer", "readAnalyze", "answerStatus", "questionType", "chapterId")

  /**
   * Empty qualifier sets ask Moshi for its plain adapter; the trailing string names the field only
   * for Moshi's own use.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "questionIndex")

  /**
   * This one adapter reads and writes questionId, answer and chapterId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "questionId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "readAnalyze")

  private val answerStatueAdapter: JsonAdapter<AnswerStatue> =
      moshi.adapter(AnswerStatue::class.java, emptySet(), "status")

  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "questionType")

  override fun fromJson(reader: JsonReader): UserAnswerQuestionModel {
    // Null here means the key has not been seen yet, which lets the final copy tell missing keys
    // from present ones.
    var questionIndex: Int? = null
    var questionId: String? = null
    var answer: String? = null
    var readAnalyze: Boolean? = null
    var status: AnswerStatue? = null
    var questionType: QuestionType? = null
    var chapterId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key not in the list.
      when (reader.selectName(options)) {
        0 -> {
          // A present but null value fails immediately; for example, {"questionIndex": null}
          // throws with the reader's path in the message.
          questionIndex = intAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'questionIndex' was null at ${reader.path}")
        }
        1 -> {
          questionId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'questionId' was null at ${reader.path}")
        }
        2 -> {
          answer = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'answer' was null at ${reader.path}")
        }
        3 -> {
          readAnalyze = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'readAnalyze' was null at ${reader.path}")
        }
        4 -> {
          status = answerStatueAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at ${reader.path}")
        }
        5 -> {
          questionType = questionTypeAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'questionType' was null at ${reader.path}")
        }
        6 -> {
          chapterId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'chapterId' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and then the value must both be consumed, otherwise the unknown value would
          // be read as the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each missing key falls back to a new default instance's value; for example, {"answer":"B"}
    // yields a default model whose answer is "B".
    return UserAnswerQuestionModel().copy(
        questionIndex = questionIndex ?: UserAnswerQuestionModel().questionIndex,
        questionId = questionId ?: UserAnswerQuestionModel().questionId,
        answer = answer ?: UserAnswerQuestionModel().answer,
        readAnalyze = readAnalyze ?: UserAnswerQuestionModel().readAnalyze,
        status = status ?: UserAnswerQuestionModel().status,
        questionType = questionType ?: UserAnswerQuestionModel().questionType,
        chapterId = chapterId ?: UserAnswerQuestionModel().chapterId)
  }

  /**
   * A null model throws; a caller that needs to write nulls must wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: UserAnswerQuestionModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("questionIndex")
    intAdapter.toJson(writer, value.questionIndex)
    writer.name("questionId")
    stringAdapter.toJson(writer, value.questionId)
    writer.name("answer")
    stringAdapter.toJson(writer, value.answer)
    writer.name("readAnalyze")
    booleanAdapter.toJson(writer, value.readAnalyze)
    // The status property is written under "answerStatus", the same key that options reads, so a
    // written object reads back into the same fields.
    writer.name("answerStatus")
    answerStatueAdapter.toJson(writer, value.status)
    writer.name("questionType")
    questionTypeAdapter.toJson(writer, value.questionType)
    writer.name("chapterId")
    stringAdapter.toJson(writer, value.chapterId)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(UserAnswerQuestionModel)"
}
