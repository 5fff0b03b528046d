/*
 * Converts a MessageInfoResp to and from a JSON object with the keys "info", "message" and
 * "status". "info" holds one nested MessageModel object, and the other two keys are the BaseResp
 * fields. fromJson reads each known key into a local variable, skips unknown keys, and fills
 * absent keys from defaults. toJson writes all three keys in the same order.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageInfoRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageInfoResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("info", "message", "status")

  private val messageModelAdapter: JsonAdapter<MessageModel> = moshi.adapter(MessageModel::class.java,
      emptySet(), "info")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(MessageInfoResp)"

  override fun fromJson(reader: JsonReader): MessageInfoResp {
    var info: MessageModel? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // The nested object is decoded by Moshi's adapter for MessageModel. If "info" is an
        // explicit null, this branch throws instead of using the default.
        0 -> info = messageModelAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'info' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // copy can only set info, the one constructor property. The inherited message and status are
    // assigned in apply, and each keeps the value of a new instance when its key was missing.
    return MessageInfoResp().copy(
        info = info ?: MessageInfoResp().info
    ).apply {
          this.message = message ?: this.message
          this.status = status ?: this.status
        }
  }

  /**
   * A null response is refused instead of being written as a JSON null. Callers that need null
   * output must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: MessageInfoResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("info")
    messageModelAdapter.toJson(writer, value.info)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
