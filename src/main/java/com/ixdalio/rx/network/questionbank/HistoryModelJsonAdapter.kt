/*
 * Reads and writes a HistoryModel as a JSON object, mapping three JSON keys to properties with
 * different names: examinationName to name, totalQuestionNumbers to count and examBeginTime to
 * time. fromJson collects each recognised value into a local, then lays those locals over a
 * default HistoryModel. toJson writes the same seven keys back. The type adapters are looked up
 * once from the Moshi instance at construction and reused for every call.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HistoryModelJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryModel>() {

  /**
   * Order matters: selectName returns the index of the matching key in this list, so index 4 is
   * examBeginTime and feeds time. Reordering the list without renumbering the when branches would
   * put values into the wrong properties.
   */
  private val options = JsonReader.Options.of("id", "examinationId",
      "examinationName", "totalQuestionNumbers", "examBeginTime", "status", "type")

  private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

  private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "count")

  private val paperStatusAdapter = moshi.adapter<PaperStatus>(PaperStatus::class.java, emptySet(),
      "status")

  private val paperTypeAdapter = moshi.adapter<PaperType>(PaperType::class.java, emptySet(), "type")

  override fun fromJson(reader: JsonReader): HistoryModel {
    var id: String? = null
    var examinationId: String? = null
    var name: String? = null
    var count: Int? = null
    var time: String? = null
    var status: PaperStatus? = null
    var type: PaperType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          // A key present with JSON null fails the whole read, while a missing key leaves the
          // local null so the default survives below. Error messages use the property name, e.g.
          // 'count' for totalQuestionNumbers.
          0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
          1 -> examinationId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'examinationId' was null at ${reader.path}")
          2 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
          3 -> count = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
          4 -> time = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
          5 -> status = paperStatusAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
          6 -> type = paperTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // HistoryModel() supplies the defaults: for {"id":"a"} the result is the default model with
    // only id replaced by "a".
    val result = HistoryModel()
    return result.copy(
        id = id ?: result.id,
        examinationId = examinationId ?: result.examinationId,
        name = name ?: result.name,
        count = count ?: result.count,
        time = time ?: result.time,
        status = status ?: result.status,
        type = type ?: result.type
    )
  }

  /**
   * Writes all seven keys in a fixed order regardless of their values; a null model throws instead
   * of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: HistoryModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("examinationId")
    stringAdapter.toJson(writer, value.examinationId)
    writer.name("examinationName")
    stringAdapter.toJson(writer, value.name)
    writer.name("totalQuestionNumbers")
    intAdapter.toJson(writer, value.count)
    writer.name("examBeginTime")
    stringAdapter.toJson(writer, value.time)
    writer.name("status")
    paperStatusAdapter.toJson(writer, value.status)
    writer.name("type")
    paperTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(HistoryModel)"
  }
}
