/*
 * Converts MessageListResp to and from a JSON object with the keys list, message and status. Each
 * value goes to an adapter looked up once from the supplied Moshi instance. Reading gathers values
 * into nullable locals and lays them over a default-constructed MessageListResp, so missing keys
 * keep the model's defaults. A JSON null for a known key throws JsonDataException. Writing always
 * emits all three keys and rejects a null model.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MessageListRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageListResp>() {
  /**
   * Name order is the index contract for fromJson: selectName yields 0 for list, 1 for message, 2
   * for status and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("list", "message", "status")

  private val listOfMessageModelAdapter: JsonAdapter<List<MessageModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MessageModel::class.java),
      emptySet(), "list")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "status")

  override fun fromJson(reader: JsonReader): MessageListResp? {
    // A local that is still null after the loop means the key was absent, because an explicit JSON
    // null throws inside the loop.
    var list: List<MessageModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> list = listOfMessageModelAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'list' was null at ${reader.path}")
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
    // For input {"status": 1}, only status gets a value, so list and message keep this instance's
    // defaults and status becomes 1.
    val result = MessageListResp()
    // Only the list is a constructor property; message and status are set afterwards.
    val resultWithExtraProps = result.copy(
        list = list ?: result.list
    )
    resultWithExtraProps.message = message ?: resultWithExtraProps.message
    resultWithExtraProps.status = status ?: resultWithExtraProps.status
    return resultWithExtraProps
  }

  override fun toJson(writer: JsonWriter, value: MessageListResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfMessageModelAdapter.toJson(writer, value.list)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("MessageListResp").append(')') }
}
