/*
 * Reads and writes SectionModel JSON with Moshi, keeping one child adapter per value type and
 * sharing the string adapter across id, name and numberInfo. The list adapter's element type is
 * SectionModel itself, so Moshi resolves it back to an adapter for this same class, and nested
 * "list" arrays decode and encode recursively. fromJson collects values into nullable locals and
 * then fills the gaps from a default SectionModel(). toJson writes every key in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException

class SectionModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SectionModel>() {
  /**
   * The indexes 0 to 5 that selectName returns follow this order and must stay aligned with the
   * when branches.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "name", "numberInfo", "isEmphasis", "status", "list")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isEmphasis")

  private val paperStatusAdapter: JsonAdapter<PaperStatus> = moshi.adapter<PaperStatus>(PaperStatus::class.java,
      emptySet(), "status")

  private val listOfSectionModelAdapter: JsonAdapter<MutableList<SectionModel>> =
      moshi.adapter<MutableList<SectionModel>>(Types.newParameterizedType(MutableList::class.java,
      SectionModel::class.java), emptySet(), "list")

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): SectionModel {
    var id: String? = null
    var name: String? = null
    var numberInfo: String? = null
    var isEmphasis: Boolean? = null
    var status: PaperStatus? = null
    var list: MutableList<SectionModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys return -1 and are skipped together with their value, so extra fields do not
      // fail parsing; a key given twice keeps its last value.
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> numberInfo = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'numberInfo' was null at ${reader.path}")
        3 -> isEmphasis = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'isEmphasis' was null at ${reader.path}")
        4 -> status = paperStatusAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        5 -> list = listOfSectionModelAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // SectionModel() evaluates its defaults on each call, so a missing list yields a new empty
    // mutable list rather than a shared one. For {"id": "3", "list": [{"name": "a"}]} the result
    // has id "3", default name and numberInfo, isEmphasis false, status None, and one child whose
    // name is "a".
    val result = SectionModel()
    return result.copy(id = id ?: result.id, name = name ?: result.name, numberInfo = numberInfo ?:
        result.numberInfo, isEmphasis = isEmphasis ?: result.isEmphasis, status = status ?:
        result.status, list = list ?: result.list)
  }

  @Throws(IOException::class)
  override fun toJson(writer: JsonWriter, value: SectionModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("numberInfo")
    stringAdapter.toJson(writer, value.numberInfo)
    writer.name("isEmphasis")
    booleanAdapter.toJson(writer, value.isEmphasis)
    writer.name("status")
    paperStatusAdapter.toJson(writer, value.status)
    writer.name("list")
    listOfSectionModelAdapter.toJson(writer, value.list)
    writer.endObject()
  }

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("SectionModel").append(')') }
}
