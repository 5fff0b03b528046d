/*
 * Parses and writes AnalyzeResp JSON, covering the data list plus the message and status fields
 * that come from BaseResp. fromJson reads keys in any order, then builds the response by copying a
 * default instance for the list. It assigns message and status afterwards, because they are
 * mutable properties outside the data class constructor.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AnalyzeRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AnalyzeResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val nullableListOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionModel::class.java),
      emptySet(), "questionList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  override fun fromJson(reader: JsonReader): AnalyzeResp {
    var questionList: List<QuestionModel>? = null
    var message: String? = null
    var status: Int? = null
    // Only the list tracks whether it was seen, since a null list is a legal value, whereas
    // message and status use null to mean absent.
    var questionList_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          questionList = nullableListOfQuestionModelAdapter.fromJson(reader)
          questionList_set = true
        }
        // message and status may be absent but not null: an explicit null throws JsonDataException
        // naming the reader path.
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = AnalyzeResp()
    val copied = result.copy(questionList = if (questionList_set) questionList else result.questionList)
    // An absent message or status leaves whatever value the default-constructed response already
    // holds.
    copied.message = message ?: copied.message
    copied.status = status ?: copied.status
    return copied
  }

  override fun toJson(writer: JsonWriter, value: AnalyzeResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfQuestionModelAdapter.toJson(writer, value.questionList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AnalyzeResp)"
}
