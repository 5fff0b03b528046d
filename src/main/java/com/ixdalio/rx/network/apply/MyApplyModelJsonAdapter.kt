/*
 * Converts MyApplyModel to and from a JSON object whose keys differ from the property names:
 * goodsId, goodsPic, goodsName, status, verifyTime, verifyMessage and verifyUser map to applyId,
 * image, title, auditStatus, date, desc and auditor. One string adapter serves all seven values.
 * Reading fills local nullables and then copies a default-constructed MyApplyModel, so absent keys
 * keep their defaults, and writing emits all seven keys in the same order.
 */
package com.ixdalio.rx.network.apply

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MyApplyModelJsonAdapter(moshi: Moshi) : JsonAdapter<MyApplyModel>() {
  /**
   * selectName returns the index into this list, so branch 0 assigns applyId, branch 1 assigns
   * image, and so on; reordering these names without changing the when branches would put values
   * into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("goodsId",
      "goodsPic",
      "goodsName",
      "status",
      "verifyTime",
      "verifyMessage",
      "verifyUser")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "applyId")

  override fun toString(): String = "GeneratedJsonAdapter(MyApplyModel)"

  override fun fromJson(reader: JsonReader): MyApplyModel {
    var applyId: String? = null
    var image: String? = null
    var title: String? = null
    var auditStatus: String? = null
    var date: String? = null
    var desc: String? = null
    var auditor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with a JSON null value throws JsonDataException, but a missing key
        // only leaves its local at null.
        0 -> applyId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'applyId' was null at ${reader.path}")
        1 -> image = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'image' was null at ${reader.path}")
        2 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        3 -> auditStatus = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'auditStatus' was null at ${reader.path}")
        4 -> date = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'date' was null at ${reader.path}")
        5 -> desc = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'desc' was null at ${reader.path}")
        6 -> auditor = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'auditor' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each local falls back to result's own property, so a payload holding only goodsName yields a
    // MyApplyModel with that title and every other field at its constructor default.
    val result = MyApplyModel()
    return result.copy(
        applyId = applyId ?: result.applyId,
        image = image ?: result.image,
        title = title ?: result.title,
        auditStatus = auditStatus ?: result.auditStatus,
        date = date ?: result.date,
        desc = desc ?: result.desc,
        auditor = auditor ?: result.auditor
    )
  }

  override fun toJson(writer: JsonWriter, value: MyApplyModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("goodsId")
    stringAdapter.toJson(writer, value.applyId)
    writer.name("goodsPic")
    stringAdapter.toJson(writer, value.image)
    writer.name("goodsName")
    stringAdapter.toJson(writer, value.title)
    writer.name("status")
    stringAdapter.toJson(writer, value.auditStatus)
    writer.name("verifyTime")
    stringAdapter.toJson(writer, value.date)
    writer.name("verifyMessage")
    stringAdapter.toJson(writer, value.desc)
    writer.name("verifyUser")
    stringAdapter.toJson(writer, value.auditor)
    writer.endObject()
  }
}
