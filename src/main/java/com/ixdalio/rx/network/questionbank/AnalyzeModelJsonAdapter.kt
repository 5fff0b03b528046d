/*
 * Reads and writes AnalyzeModel JSON by hand under the keys htmlContent, content and images.
 * fromJson walks the object once, matches each key against a prebuilt options table and records
 * for each field whether it appeared. It then overlays only the seen values onto a
 * default-constructed model. toJson always writes all three keys, nulls included.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AnalyzeModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AnalyzeModel>() {
  /**
   * The index order here is what selectName returns, so the when branches below depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("htmlContent", "content",
      "images")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "_htmlContent")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "imageList")

  override fun fromJson(reader: JsonReader): AnalyzeModel {
    var _htmlContent: String? = null
    var _content: String? = null
    var imageList: List<String>? = null
    // These flags tell an explicit JSON null from an absent key: {"content": null} sets _content
    // to null, while omitting content keeps the constructor default.
    var _htmlContent_set: Boolean = false
    var _content_set: Boolean = false
    var imageList_set: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _htmlContent = nullableStringAdapter.fromJson(reader)
          _htmlContent_set = true
        }
        1 -> {
          _content = nullableStringAdapter.fromJson(reader)
          _content_set = true
        }
        2 -> {
          imageList = nullableListOfStringAdapter.fromJson(reader)
          imageList_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = AnalyzeModel()
    // Copying from AnalyzeModel() lets absent keys fall back to the constructor defaults, an empty
    // string or an empty list.
    return result.copy(_htmlContent = if (_htmlContent_set) _htmlContent else result._htmlContent,
        _content = if (_content_set) _content else result._content, imageList = if (imageList_set)
            imageList else result.imageList)
  }

  override fun toJson(writer: JsonWriter, value: AnalyzeModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("htmlContent")
    nullableStringAdapter.toJson(writer, value._htmlContent)
    writer.name("content")
    nullableStringAdapter.toJson(writer, value._content)
    writer.name("images")
    nullableListOfStringAdapter.toJson(writer, value.imageList)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AnalyzeModel)"
}
