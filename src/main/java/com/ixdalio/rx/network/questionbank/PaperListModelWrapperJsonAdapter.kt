/*
 * Reads and writes PaperListModelWrapper as a JSON object with "rows" and "total" keys. Reading
 * gathers each known key into a nullable local, then fills any absent key from a
 * default-constructed wrapper. Writing emits both keys through the same two delegate adapters.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PaperListModelWrapperJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PaperListModelWrapper>() {
  /**
   * Index order matters: selectName returns 0 for "rows" and 1 for "total", matching the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rows", "total")

  private val listOfPaperListModelAdapter: JsonAdapter<List<PaperListModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PaperListModel::class.java),
      emptySet(), "rows")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "total")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PaperListModelWrapper").append(')') }

  override fun fromJson(reader: JsonReader): PaperListModelWrapper {
    var rows: List<PaperListModel>? = null
    var total: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present but holds JSON null throws instead of falling back to the default.
        0 -> rows = listOfPaperListModelAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'rows' was null at " + reader.path)
        1 -> total = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'total' was null at " + reader.path)
        else -> {
          // Unknown names get index -1, and the name and its value must both be skipped to keep
          // the reader in position.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input {"rows": []} alone, total stays whatever the no-argument wrapper holds.
    val result = PaperListModelWrapper()
    return result.copy(
        rows = rows ?: result.rows,
        total = total ?: result.total)
  }

  override fun toJson(writer: JsonWriter, value: PaperListModelWrapper?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rows")
    listOfPaperListModelAdapter.toJson(writer, value.rows)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.endObject()
  }
}
