/*
 * Converts UserSubjectModel to and from a four-key JSON object through Moshi. fromJson matches
 * names against options, reads the three strings with one shared adapter and the list with a list
 * adapter, and skips unknown keys. An explicit null for any key throws. Keys that do not appear
 * fall back to a default-constructed model. toJson writes all four keys in the same order and
 * rejects a null model.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserSubjectModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserSubjectModel>() {
  /**
   * The position of each name in this list selects its branch in fromJson, so the order must match
   * the when cases.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "categoryId",
      "brotherList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Types.newParameterizedType builds the List<SubjectListModel> type at runtime, since a class
   * literal alone cannot carry the element type.
   */
  private val listOfSubjectListModelAdapter: JsonAdapter<List<SubjectListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SubjectListModel::class.java),
      emptySet(), "brotherList")

  override fun fromJson(reader: JsonReader): UserSubjectModel {
    var id: String? = null
    var name: String? = null
    var categoryId: String? = null
    var brotherList: List<SubjectListModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'id' was null at ${reader.path}")
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'name' was null at ${reader.path}")
        }
        2 -> {
          categoryId = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'categoryId' was null at ${reader.path}")
        }
        3 -> {
          // A null brotherList throws, while an empty array gives an empty list.
          brotherList = listOfSubjectListModelAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'brotherList' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the name and then its value keeps the reader positioned on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys take default values; for example, {"id":"7"} yields id "7", empty name and
    // categoryId, and an empty brotherList.
    return UserSubjectModel().copy(
        id = id ?: UserSubjectModel().id,
        name = name ?: UserSubjectModel().name,
        categoryId = categoryId ?: UserSubjectModel().categoryId,
        brotherList = brotherList ?: UserSubjectModel().brotherList)
  }

  /**
   * A null model throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: UserSubjectModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("categoryId")
    stringAdapter.toJson(writer, value.categoryId)
    writer.name("brotherList")
    listOfSubjectListModelAdapter.toJson(writer, value.brotherList)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(UserSubjectModel)"
}
