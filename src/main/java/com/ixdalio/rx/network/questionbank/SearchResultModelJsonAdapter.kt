/*
 * Reads and writes SearchResultModel through Moshi's streaming API; one String adapter serves both
 * id and name, and a list adapter handles the SubjectListModel entries. fromJson records each
 * known key as it meets it, skips unknown ones, and then copies the found values over a default
 * SearchResultModel. toJson writes id, name and list in that order and refuses a null value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SearchResultModelJsonAdapter(moshi: Moshi) : JsonAdapter<SearchResultModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "list")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubjectListModel::class.java), emptySet(), "list")

  override fun toString(): String = "GeneratedJsonAdapter(SearchResultModel)"

  override fun fromJson(reader: JsonReader): SearchResultModel {
    var id: String? = null
    var name: String? = null
    var list: List<SubjectListModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given as JSON null fails at once, with the reader's path in the message, while a
        // missing id simply keeps the default.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> list = listOfSubjectListModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val base = SearchResultModel()
    // Found values replace the defaults one by one; for example, if only name is present, the
    // result has that name with the default id and list.
    return base.copy(id = id ?: base.id, name = name ?: base.name, list = list ?: base.list)
  }

  override fun toJson(writer: JsonWriter, value: SearchResultModel?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("list")
    listOfSubjectListModelAdapter.toJson(writer, value.list)
    writer.endObject()
  }
}
