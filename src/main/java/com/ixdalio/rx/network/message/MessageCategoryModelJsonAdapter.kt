/*
 * Converts one JSON object to and from a MessageCategoryModel, mapping the wire keys "title",
 * "image_url", "content", "create_time", "new_count" and "name" onto the model's properties.
 * fromJson reads each known key into a local variable and skips unknown keys. It then fills any
 * key that never appeared from a default-constructed model. toJson writes all six keys back under
 * the same wire names, so fromJson can read its output back to the same values.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessageCategoryModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MessageCategoryModel>() {
  /**
   * The order of these keys matters: selectName returns the index of the matched key, and the
   * numbered when branches in fromJson rely on that index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "image_url", "content",
      "create_time", "new_count", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "showTitle")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "newCount")

  override fun toString(): String = "GeneratedJsonAdapter(MessageCategoryModel)"

  override fun fromJson(reader: JsonReader): MessageCategoryModel {
    var showTitle: String? = null
    var iconResId: String? = null
    var content: String? = null
    var createTime: String? = null
    var newCount: Int? = null
    var type: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with an explicit JSON null throws here. A key that is absent does
        // not throw; it falls back to the model's default after the loop.
        0 -> showTitle = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'showTitle' was null at ${reader.path}")
        1 -> iconResId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'iconResId' was null at ${reader.path}")
        2 -> content = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'content' was null at ${reader.path}")
        3 -> createTime = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'createTime' was null at ${reader.path}")
        4 -> newCount = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'newCount' was null at ${reader.path}")
        5 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'type' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"title":"A","new_count":3,"extra":1} gives showTitle "A" and newCount 3. "extra"
    // is skipped, and the other four properties come from MessageCategoryModel().
    return MessageCategoryModel().copy(
        showTitle = showTitle ?: MessageCategoryModel().showTitle,
        iconResId = iconResId ?: MessageCategoryModel().iconResId,
        content = content ?: MessageCategoryModel().content,
        createTime = createTime ?: MessageCategoryModel().createTime,
        newCount = newCount ?: MessageCategoryModel().newCount,
        type = type ?: MessageCategoryModel().type
    )
  }

  override fun toJson(writer: JsonWriter, value: MessageCategoryModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, even when it still holds its default, so the output always has
    // all six keys.
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.showTitle)
    writer.name("image_url")
    stringAdapter.toJson(writer, value.iconResId)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.name("create_time")
    stringAdapter.toJson(writer, value.createTime)
    writer.name("new_count")
    intAdapter.toJson(writer, value.newCount)
    writer.name("name")
    stringAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
