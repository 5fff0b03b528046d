/*
 * Reads and writes SearchListResp with Moshi's streaming API, handling the data object plus the
 * message and status fields held by BaseResp. data is parsed by a SearchListModel adapter taken
 * from Moshi, message by the String adapter and status by the primitive int adapter. Parsing
 * starts from a default SearchListResp: data goes in through copy, while message and status are
 * assigned afterwards because they are not constructor parameters. Absent keys keep their
 * defaults, and a JSON null for any of the three throws.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SearchListRespJsonAdapter(moshi: Moshi) : JsonAdapter<SearchListResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")
  private val searchListModelAdapter: JsonAdapter<SearchListModel> =
      moshi.adapter(SearchListModel::class.java, emptySet(), "searchData")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(SearchListResp)"

  override fun fromJson(reader: JsonReader): SearchListResp {
    var searchData: SearchListModel? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> searchData = searchListModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'searchData' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val base = SearchListResp()
    // For example, {"status":0} yields default search data, message left at its default, and
    // status 0; copy makes a new object, so apply sets the inherited fields on that result.
    return base.copy(searchData = searchData ?: base.searchData).apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: SearchListResp?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("data")
    searchListModelAdapter.toJson(writer, value.searchData)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
