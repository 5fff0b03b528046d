/*
 * Converts SearchListModel to and from JSON by hand through Moshi's streaming reader and writer.
 * Both fields use one List<String> adapter taken from the Moshi instance at construction. fromJson
 * collects whichever keys appear, then copies them over a default SearchListModel, so an absent
 * key keeps its default while an explicit null throws. toJson always writes both keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SearchListModelJsonAdapter(moshi: Moshi) : JsonAdapter<SearchListModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("historyList", "hotList")
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "historyList")

  override fun toString(): String = "GeneratedJsonAdapter(SearchListModel)"

  override fun fromJson(reader: JsonReader): SearchListModel {
    var historyList: List<String>? = null
    var hotList: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unknown key, which is left
      // unread and is then skipped together with its value; for example, {"ads":[]} is ignored.
      when (reader.selectName(options)) {
        0 -> historyList = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'historyList' was null at ${reader.path}")
        1 -> hotList = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'hotList' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val base = SearchListModel()
    return base.copy(historyList = historyList ?: base.historyList, hotList = hotList ?: base.hotList)
  }

  override fun toJson(writer: JsonWriter, value: SearchListModel?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("historyList")
    listOfStringAdapter.toJson(writer, value.historyList)
    writer.name("hotList")
    listOfStringAdapter.toJson(writer, value.hotList)
    writer.endObject()
  }
}
