/*
 * Maps CountListModel to and from a JSON object with an integer count and a QuestionType under
 * type. Unknown keys are skipped, a null for either key throws, and a missing key takes its
 * default from CountListModel().
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JsonAdapter for [CountListModel].
 */
internal class CountListModelJsonAdapter(moshi: Moshi) : JsonAdapter<CountListModel>() {

  private val options: JsonReader.Options = JsonReader.Options.of("count", "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "count")

  /**
   * QuestionType values are read and written by whatever adapter Moshi supplies for that type, so
   * the enum's JSON form is decided there.
   */
  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "type")

  override fun toString(): String = "GeneratedJsonAdapter(CountListModel)"

  override fun fromJson(reader: JsonReader): CountListModel {
    var count: Int? = null
    var type: QuestionType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> count = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
        1 -> type = questionTypeAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val model = CountListModel()
    // Example: {"count":3} gives CountListModel(3, QuestionType.Single); {} gives count 0 with
    // type Single.
    return model.copy(count ?: model.count, type ?: model.type)
  }

  override fun toJson(writer: JsonWriter, value: CountListModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    // Both keys are always written, since neither property can be null.
    intAdapter.toJson(writer, value.count)
    writer.name("type")
    questionTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
