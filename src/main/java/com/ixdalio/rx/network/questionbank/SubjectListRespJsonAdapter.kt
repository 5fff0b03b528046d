/*
 * Reads and writes SubjectListResp as JSON. The "data" array goes through a list adapter that
 * Moshi builds for SubjectListModel elements. "message" and "status" are read into locals and set
 * on the result after it is built, because they sit outside the data class constructor. Keys not
 * in options are skipped. A key that is present with a null value stops parsing with
 * JsonDataException.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SubjectListRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubjectListResp>() {
  /**
   * Order matters here: indices 0, 1 and 2 in fromJson's when must match "data", "message" and
   * "status".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter<List<SubjectListModel>>(Types.newParameterizedType(List::class.java,
      SubjectListModel::class.java), emptySet(), "subjectList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "status")

  override fun toString(): String = "GeneratedJsonAdapter(SubjectListResp)"

  override fun fromJson(reader: JsonReader): SubjectListResp {
    var subjectList: List<SubjectListModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> subjectList = listOfSubjectListModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'subjectList' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val base = SubjectListResp()
    // copy replaces only subjectList, and apply then overwrites message and status only when the
    // JSON held them. For example, {"status":1} yields an empty list, status 1 and whatever
    // message BaseResp starts with.
    return base.copy(subjectList = subjectList ?: base.subjectList).apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: SubjectListResp?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("data")
    listOfSubjectListModelAdapter.toJson(writer, value.subjectList)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
