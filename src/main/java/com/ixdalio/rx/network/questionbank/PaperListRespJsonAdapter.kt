/*
 * Reads and writes PaperListResp, mapping JSON "data" to paperList and "message" and "status" to
 * the fields inherited from BaseResp. Parsing collects known keys into nullable locals, skips any
 * others, then overlays them onto a default-constructed response. Writing emits all three keys in
 * a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaperListRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaperListResp>() {
  /**
   * Indices 0, 1 and 2 from selectName line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val paperListModelWrapperAdapter: JsonAdapter<PaperListModelWrapper> =
      moshi.adapter(PaperListModelWrapper::class.java, emptySet(), "paperList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "status")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PaperListResp").append(')') }

  override fun fromJson(reader: JsonReader): PaperListResp {
    var paperList: PaperListModelWrapper? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for any known key throws instead of keeping the default.
        0 -> paperList = paperListModelWrapperAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'paperList' was null at " + reader.path)
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at " + reader.path)
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at " + reader.path)
        else -> {
          // selectName leaves an unmatched name unread, so the name is skipped before its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // copy only rebuilds the constructor property, so message and status, which are not
    // constructor parameters, are set afterwards on the copy. A missing key keeps the copy's own
    // default.
    val result = PaperListResp()
    return result.copy(
        paperList = paperList ?: result.paperList
    ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: PaperListResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    paperListModelWrapperAdapter.toJson(writer, value.paperList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
