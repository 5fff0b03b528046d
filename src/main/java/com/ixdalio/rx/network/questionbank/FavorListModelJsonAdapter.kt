/*
 * Maps FavorListModel to and from a JSON object with array fields "countList" and "list", each
 * handled by its own parameterized list adapter. fromJson records only the fields present and
 * skips unknown keys, then fills missing ones from a default FavorListModel; toJson always writes
 * both keys in fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FavorListModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavorListModel>() {
    /**
     * Indices follow the when branches: "countList" is 0 and "list" is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("countList", "list")

    private val listOfCountListModelAdapter: JsonAdapter<List<CountListModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            CountListModel::class.java), emptySet(), "countList")

    /**
     * Element conversion comes from whatever adapter Moshi resolves for SectionModel.
     */
    private val listOfSectionModelAdapter: JsonAdapter<MutableList<SectionModel>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, SectionModel::class.java), emptySet(),
            "list")

    override fun fromJson(reader: JsonReader): FavorListModel {
        var countList: List<CountListModel>? = null
        var list: MutableList<SectionModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null array throws here, whereas an absent key yields the default empty
                // list.
                0 -> countList = listOfCountListModelAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'countList' was null at ${reader.path}")
                1 -> list = listOfSectionModelAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
                -1 -> {
                    // -1 means an unknown name is still unread, so both its name and its value are
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"list":[]} gives an empty list read from JSON, and countList comes from
        // FavorListModel(), which is also an empty list.
        return FavorListModel().copy(countList = countList ?: FavorListModel().countList, list = list ?:
                FavorListModel().list)
    }

    override fun toJson(writer: JsonWriter, value: FavorListModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("countList")
        listOfCountListModelAdapter.toJson(writer, value.countList)
        writer.name("list")
        listOfSectionModelAdapter.toJson(writer, value.list)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "FavorListModel" + ")"
}
