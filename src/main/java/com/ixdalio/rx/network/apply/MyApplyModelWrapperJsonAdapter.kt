/*
 * Reads and writes MyApplyModelWrapper as a JSON object with the single key rows, which holds an
 * array of MyApplyModel. The list adapter is obtained from Moshi for the parameterized type
 * List<MyApplyModel>, so each element is read and written by whatever adapter Moshi resolves for
 * MyApplyModel.
 */
package com.ixdalio.rx.network.apply

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MyApplyModelWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<MyApplyModelWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("rows")

  private val listOfMyApplyModelAdapter: JsonAdapter<List<MyApplyModel>> =
      moshi.adapter<List<MyApplyModel>>(Types.newParameterizedType(List::class.java,
      MyApplyModel::class.java), emptySet(), "myApplyments")

  override fun toString(): String = "GeneratedJsonAdapter(MyApplyModelWrapper)"

  override fun fromJson(reader: JsonReader): MyApplyModelWrapper {
    var myApplyments: List<MyApplyModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> myApplyments = listOfMyApplyModelAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'myApplyments' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The rows key is required: if it is missing, this throws once the whole object has been read,
    // and an explicit null throws earlier inside the loop, while an empty array is accepted.
    return MyApplyModelWrapper(
        myApplyments = myApplyments ?: throw
            JsonDataException("Required property 'myApplyments' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: MyApplyModelWrapper?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    // The list is handed over whole, so the elements are written in their list order.
    listOfMyApplyModelAdapter.toJson(writer, value.myApplyments)
    writer.endObject()
  }
}
