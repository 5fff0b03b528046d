/*
 * Converts MessageModel to and from a JSON object with seven keys, using one String adapter for
 * the six text fields and one Boolean adapter for is_read. fromJson fills nullable locals while
 * scanning keys, skips unknown keys and throws JsonDataException on an explicit null. It then
 * copies the found values onto MessageModel(), so absent keys keep the constructor defaults.
 * toJson writes all seven keys in a fixed order and rejects a null model.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageModel>() {
  /**
   * Positions here drive the when branches in fromJson; id sits at index 4 and feeds messageId,
   * not businessId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("business_id", "content",
      "create_time", "is_read", "id", "source", "title")

  /**
   * Looked up once when the adapter is built and shared by all six String fields, so each read
   * reuses the same adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "businessId")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isRead")

  override fun fromJson(reader: JsonReader): MessageModel? {
    var businessId: String? = null
    var content: String? = null
    var createTime: String? = null
    var isRead: Boolean? = null
    var messageId: String? = null
    var sourceType: String? = null
    var title: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, its branch overwrites the local, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> businessId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'businessId' was null at ${reader.path}")
        1 -> content = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'content' was null at ${reader.path}")
        2 -> createTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'createTime' was null at ${reader.path}")
        3 -> isRead = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'isRead' was null at ${reader.path}")
        4 -> messageId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'messageId' was null at ${reader.path}")
        5 -> sourceType = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sourceType' was null at ${reader.path}")
        6 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'title' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so an unknown key with a structured
          // value leaves the reader on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"id": "7", "is_read": true}, the result has messageId "7", isRead true, sourceType
    // "text" and empty strings in the other fields.
    val result = MessageModel()
    return result.copy(
        businessId = businessId ?: result.businessId,
        content = content ?: result.content,
        createTime = createTime ?: result.createTime,
        isRead = isRead ?: result.isRead,
        messageId = messageId ?: result.messageId,
        sourceType = sourceType ?: result.sourceType,
        title = title ?: result.title
    )
  }

  override fun toJson(writer: JsonWriter, value: MessageModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("business_id")
    stringAdapter.toJson(writer, value.businessId)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("create_time")
    stringAdapter.toJson(writer, value.createTime)
    writer.name("is_read")
    booleanAdapter.toJson(writer, value.isRead)
    writer.name("id")
    stringAdapter.toJson(writer, value.messageId)
    writer.name("source")
    stringAdapter.toJson(writer, value.sourceType)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("MessageModel").append(')') }
}
