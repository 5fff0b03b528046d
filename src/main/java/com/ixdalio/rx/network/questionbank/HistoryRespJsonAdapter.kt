/*
 * Converts a HistoryResp to and from a JSON object with the keys data, message and status, where
 * data is the list of history entries. Unknown keys are skipped. A key present with JSON null
 * throws JsonDataException, while an absent key keeps the value from a default HistoryResp.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HistoryRespJsonAdapter(moshi: Moshi) : JsonAdapter<HistoryResp>() {

  private val options: JsonReader.Options = JsonReader.Options.of("data",
      "message", "status")

  /**
   * The parameterized List<HistoryModel> type lets Moshi supply an adapter that decodes each array
   * element as a HistoryModel.
   */
  private val listOfHistoryModelAdapter: JsonAdapter<List<HistoryModel>> =
      moshi.adapter<List<HistoryModel>>(Types.newParameterizedType(List::class.java,
      HistoryModel::class.java), emptySet(), "historyList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "status")

  override fun fromJson(reader: JsonReader): HistoryResp {
    var historyList: List<HistoryModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          0 -> historyList = listOfHistoryModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'historyList' was null at ${reader.path}")
          1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
          2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = HistoryResp()
    // message and status are not constructor parameters, so copy can only replace historyList.
    // They are assigned afterwards on the copy, falling back to the values a fresh HistoryResp
    // holds. A missing data key yields the empty default list.
    return result.copy(historyList = historyList ?: result.historyList).apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  /**
   * Always writes all three keys in the order data, message, status; a null response throws rather
   * than writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value: HistoryResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfHistoryModelAdapter.toJson(writer, value.historyList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(HistoryResp)"
  }
}
