/*
 * Reads and writes MyApplyModelDataWrapper as a JSON object with the keys data, message and
 * status, handing each value to an adapter taken from the supplied Moshi instance. fromJson walks
 * the object's names once and collects values in local nullables, then builds the result after the
 * object closes; toJson always writes all three keys in a fixed order.
 */
package com.ixdalio.rx.network.apply

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MyApplyModelDataWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<MyApplyModelDataWrapper>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order: data is 0, message is 1 and status is 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val myApplyModelWrapperAdapter: JsonAdapter<MyApplyModelWrapper> =
      moshi.adapter<MyApplyModelWrapper>(MyApplyModelWrapper::class.java, emptySet(),
      "myApplyModelWrapper")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(MyApplyModelDataWrapper)"

  override fun fromJson(reader: JsonReader): MyApplyModelDataWrapper {
    var myApplyModelWrapper: MyApplyModelWrapper? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> myApplyModelWrapper = myApplyModelWrapperAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'myApplyModelWrapper' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader on the next key, so unknown keys
          // are ignored instead of failing the parse.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only data goes through the constructor and is required, while message and status are
    // assigned afterwards, so a missing message or status key leaves whatever value the
    // constructor set.
    return MyApplyModelDataWrapper(
        myApplyModelWrapper = myApplyModelWrapper ?: throw
            JsonDataException("Required property 'myApplyModelWrapper' missing at ${reader.path}")
    ).apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: MyApplyModelDataWrapper?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    myApplyModelWrapperAdapter.toJson(writer, value.myApplyModelWrapper)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
