/*
 * Converts JSON objects with "data", "message" and "status" keys to and from SubjectCategoryResp,
 * with "data" mapped to the subjectCategory property. fromJson reads each known key into a
 * nullable local and then builds the result from a default SubjectCategoryResp, replacing only the
 * values that appeared. toJson writes all three keys in a fixed order. The list, string and int
 * adapters are looked up once from the supplied Moshi instance when the adapter is built.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SubjectCategoryRespJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectCategoryResp>() {
    /**
     * selectName returns the index of a matched name in this list, so the order here must match
     * the 0, 1 and 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val listOfCategoryListModelAdapter: JsonAdapter<List<CategoryListModel>> =
        moshi.adapter<List<CategoryListModel>>(Types.newParameterizedType(
                List::class.java, CategoryListModel::class.java), emptySet(), "subjectCategory")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(SubjectCategoryResp)"

    override fun fromJson(reader: JsonReader): SubjectCategoryResp {
        var subjectCategory: List<CategoryListModel>? = null
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with an explicit JSON null throws, while a missing key leaves
                    // the local null so the default is kept below.
                    subjectCategory = listOfCategoryListModelAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'subjectCategory' was null at ${reader.path}")
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                }
                2 -> {
                    status = intAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name has already been rejected by selectName, so the name and then its
                    // value are skipped to keep the reader in step.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val resp = SubjectCategoryResp()
        // message and status are assigned on the copy rather than passed to copy. For example,
        // {"status":0} gives the default subjectCategory and message with status 0.
        return resp.copy(subjectCategory = subjectCategory ?:
                resp.subjectCategory).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: SubjectCategoryResp?) {
        if (value == null) {
            // Only non-null values are written.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfCategoryListModelAdapter.toJson(writer, value.subjectCategory)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
