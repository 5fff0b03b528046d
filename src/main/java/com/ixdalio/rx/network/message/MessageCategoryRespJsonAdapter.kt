/*
 * Converts a MessageCategoryResp to and from a JSON object with the keys "list", "message" and
 * "status". The last two keys belong to the BaseResp part. fromJson reads each known key into a
 * local variable and skips other keys. toJson writes the three keys in a fixed order. Moshi
 * supplies the adapter that handles each element of "list" as a MessageCategoryModel.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MessageCategoryRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageCategoryResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list", "message", "status")

  /**
   * The parameterized List type lets Moshi look up the element adapter for MessageCategoryModel,
   * instead of treating the items as untyped values.
   */
  private val listOfMessageCategoryModelAdapter: JsonAdapter<List<MessageCategoryModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MessageCategoryModel::class.java),
      emptySet(), "list")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(MessageCategoryResp)"

  override fun fromJson(reader: JsonReader): MessageCategoryResp {
    var list: List<MessageCategoryModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for any of the three keys throws. An absent key leaves the local null,
        // so the default is used later.
        0 -> list = listOfMessageCategoryModelAdapter.fromJson(reader) ?: throw JsonDataException(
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
    // Only list is a constructor property, so copy can set it. message and status are inherited
    // from BaseResp, so they are assigned afterwards in apply. Example: {"status":0} gives an
    // empty list, status 0 and the message of a new instance.
    return MessageCategoryResp().copy(
        list = list ?: MessageCategoryResp().list
    ).apply {
          this.message = message ?: this.message
          this.status = status ?: this.status
        }
  }

  override fun toJson(writer: JsonWriter, value: MessageCategoryResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfMessageCategoryModelAdapter.toJson(writer, value.list)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
