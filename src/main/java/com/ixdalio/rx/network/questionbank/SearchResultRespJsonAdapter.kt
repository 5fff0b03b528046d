/*
 * Converts SearchResultResp to and from JSON with Moshi, and maps the JSON key "data" onto the
 * resultList property. In both directions each value is handed to a child adapter that the
 * constructor fetches once from the Moshi instance. Reading fills local holders key by key. It
 * then builds the object from the no-argument SearchResultResp(), so any key missing from the
 * input keeps that default. Writing always emits all three keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException

class SearchResultRespJsonAdapter(
        moshi: Moshi
) : JsonAdapter<SearchResultResp>() {

    /**
     * selectName returns the position of a matched key in this list, so the order here must match
     * the 0, 1, 2 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val listOfSearchResultModelAdapter: JsonAdapter<List<SearchResultModel>> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, SearchResultModel::class.java),
                    emptySet(),
                    "resultList"
            )

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "status")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SearchResultResp {
        // Null here means the key has not been seen yet; a JSON null is rejected below rather than
        // landing here.
        var resultList: List<SearchResultModel>? = null
        var message: String? = null
        var status: Int? = null

        reader.beginObject()
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> resultList = listOfSearchResultModelAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'resultList' was null at ${reader.path}")
                1 -> message = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                2 -> status = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        val result = SearchResultResp()
        // copy only replaces resultList; message and status are then assigned on the copy itself.
        // For input {"status": 2}, resultList and message keep the constructor defaults and status
        // becomes 2.
        return result.copy(resultList = resultList ?: result.resultList).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SearchResultResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        listOfSearchResultModelAdapter.toJson(writer, value.resultList)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("SearchResultResp").append(')')
    }
}
