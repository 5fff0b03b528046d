/*
 * Converts CategoryListModel to and from JSON objects keyed id, name, list, hasThirdSub and
 * isMiddleSub. fromJson reads the keys in any order into nullable locals. It then builds the
 * result from a no-argument CategoryListModel, so any key absent from the JSON keeps that
 * instance's value. The list field holds further CategoryListModel objects, which are read through
 * the adapter Moshi returns for that type, so nested categories of any depth pass through this
 * path.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * JsonAdapter for [CategoryListModel].
 */
internal class CategoryListModelJsonAdapter(moshi: Moshi) : JsonAdapter<CategoryListModel>() {

  /**
   * selectName returns a key's position in this list, so this order must match the when branches
   * in fromJson; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "list", "hasThirdSub", "isMiddleSub")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val listOfCategoryListModelAdapter: JsonAdapter<List<CategoryListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CategoryListModel::class.java), emptySet(), "list")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
      "hasThirdSub")

  override fun toString(): String = "GeneratedJsonAdapter(CategoryListModel)"

  override fun fromJson(reader: JsonReader): CategoryListModel {
    var id: String? = null
    var name: String? = null
    var list: List<CategoryListModel>? = null
    var hasThirdSub: Boolean? = null
    var isMiddleSub: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a known key throws, while a missing key is allowed; a repeated
        // key keeps its last value.
        0 -> id = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        2 -> list = listOfCategoryListModelAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
        3 -> hasThirdSub = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'hasThirdSub' was null at ${reader.path}")
        4 -> isMiddleSub = booleanAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'isMiddleSub' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val model = CategoryListModel()
    // Only id, name and list go through copy; the two flags are set on the copy afterwards.
    // Example: {"id":"7","extra":1} yields id "7" with every other field from the defaults, and
    // the unknown key is skipped.
    return model.copy(id ?: model.id, name ?: model.name, list ?: model.list).apply {
      this.hasThirdSub = hasThirdSub ?: this.hasThirdSub
      this.isMiddleSub = isMiddleSub ?: this.isMiddleSub
    }
  }

  override fun toJson(writer: JsonWriter, value: CategoryListModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("list")
    listOfCategoryListModelAdapter.toJson(writer, value.list)
    writer.name("hasThirdSub")
    booleanAdapter.toJson(writer, value.hasThirdSub)
    writer.name("isMiddleSub")
    booleanAdapter.toJson(writer, value.isMiddleSub)
    writer.endObject()
  }
}
