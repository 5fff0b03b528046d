/*
 * Reads and writes the response envelope. The data value goes to the ReportModel adapter from the
 * same Moshi instance, and message and status are plain values. fromJson builds the data-class
 * part through copy. It then assigns message and status on the result, because they are inherited
 * properties outside the constructor.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ReportRespJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ReportResp>() {
  /**
   * Indices 0, 1 and 2 here must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val reportModelAdapter: JsonAdapter<ReportModel> =
      moshi.adapter(ReportModel::class.java, emptySet(), "report")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "status")

  override fun fromJson(reader: JsonReader): ReportResp {
    var report: ReportModel? = null
    var message: String? = null
    var status: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> report = reportModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'report' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        // A status given as JSON null throws instead of keeping the inherited value.
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only keys present in the JSON overwrite anything: an absent data keeps the default report,
    // and an absent message or status keeps what the new ReportResp already holds.
    return ReportResp().run {
      copy(
          report = report ?: this.report
      ).apply {
        this.message = message ?: this.message
        this.status = status ?: this.status
      }
    }
  }

  override fun toJson(writer: JsonWriter, value: ReportResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    reportModelAdapter.toJson(writer, value.report)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReportResp)"
}
