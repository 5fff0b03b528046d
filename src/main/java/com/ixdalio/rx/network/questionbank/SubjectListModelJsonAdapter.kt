/*
 * Converts one subject entry between JSON and SubjectListModel. fromJson walks the object's keys
 * and keeps the id and name strings it finds, and any key that is absent is filled from a
 * default-constructed model. toJson always writes both keys in a fixed order. Both directions
 * share one String adapter.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubjectListModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubjectListModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  override fun toString(): String = "GeneratedJsonAdapter(SubjectListModel)"

  override fun fromJson(reader: JsonReader): SubjectListModel {
    var id: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, so 0 and 1 must stay in the same order as
      // "id" and "name". Any other key gives -1.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key keeps the value from SubjectListModel(), but a key that is present with a JSON
    // null has already thrown above.
    val base = SubjectListModel()
    return base.copy(
        id = id ?: base.id,
        name = name ?: base.name
    )
  }

  override fun toJson(writer: JsonWriter, value: SubjectListModel?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
