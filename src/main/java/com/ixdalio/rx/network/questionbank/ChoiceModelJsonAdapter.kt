/*
 * Reads and writes ChoiceModel as JSON with keys code, htmlContent and content, which are non-null
 * strings, and images, a string list that may be null. The JSON key images maps to the imageList
 * property. Missing keys take the values of a default ChoiceModel().
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JsonAdapter for [ChoiceModel].
 */
internal class ChoiceModelJsonAdapter(moshi: Moshi) : JsonAdapter<ChoiceModel>() {

  private val options: JsonReader.Options = JsonReader.Options.of("code", "htmlContent", "content", "images")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "imageList")

  override fun toString(): String = "GeneratedJsonAdapter(ChoiceModel)"

  override fun fromJson(reader: JsonReader): ChoiceModel {
    var code: String? = null
    var htmlContent: String? = null
    var content: String? = null
    var imageList: List<String>? = null
    // Records whether images appeared at all, because a null imageList cannot tell an explicit
    // JSON null from an absent key.
    var imageListSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Setting any of the three string keys to null throws JsonDataException with the reader
        // path.
        0 -> code = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
        1 -> htmlContent = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'htmlContent' was null at ${reader.path}")
        2 -> content = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
        3 -> {
          imageList = nullableListOfStringAdapter.fromJson(reader)
          imageListSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val model = ChoiceModel()
    // Example: {"images":null} gives imageList null, while leaving images out gives the default
    // empty list; the three strings fall back to empty strings when absent.
    return model.copy(code ?: model.code, htmlContent ?: model.htmlContent, content ?: model.content,
        if (imageListSet) imageList else model.imageList)
  }

  override fun toJson(writer: JsonWriter, value: ChoiceModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.name("htmlContent")
    stringAdapter.toJson(writer, value.htmlContent)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("images")
    // A null imageList is passed to the writer as a JSON null; whether the key is kept then
    // follows the writer's serializeNulls setting.
    nullableListOfStringAdapter.toJson(writer, value.imageList)
    writer.endObject()
  }
}
