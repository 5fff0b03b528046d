/*
 * Converts WrongListResp to and from JSON with Moshi, mapping the JSON key "data" to the wrongList
 * property and reading "message" and "status" directly. Delegate adapters are resolved once in the
 * constructor and reused for every read and write. On reading, unknown keys are skipped, and any
 * key that is absent keeps the value of a default-constructed WrongListResp.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WrongListRespJsonAdapter(moshi: Moshi) : JsonAdapter<WrongListResp>() {
  /**
   * The order here fixes the indices that selectName returns: 0 for "data", 1 for "message", 2 for
   * "status".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val wrongListModelAdapter: JsonAdapter<WrongListModel> =
      moshi.adapter(WrongListModel::class.java, emptySet(), "wrongList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(" + "WrongListResp" + ")"

  override fun fromJson(reader: JsonReader): WrongListResp? {
    var wrongList: WrongListModel? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options, so new server fields never fail
      // parsing.
      when (reader.selectName(options)) {
        // An explicit JSON null throws, whereas a missing key falls back to the default below.
        0 -> wrongList = wrongListModelAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'wrongList' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // wrongList goes through copy, while message and status are assigned afterwards as mutable
    // properties. For example, {"status":3} yields the default wrongList and message with status
    // 3.
    val defaults = WrongListResp()
    val result = defaults.copy(
      wrongList = wrongList ?: defaults.wrongList
    )
    result.message = message ?: result.message
    result.status = status ?: result.status
    return result
  }

  override fun toJson(writer: JsonWriter, value: WrongListResp?) {
    // Nulls are rejected here; callers that need null output must wrap the adapter with nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always written, in the order data, message, status.
    writer.beginObject()
    writer.name("data")
    wrongListModelAdapter.toJson(writer, value.wrongList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
