/*
 * Maps FavorListResp to and from JSON, with "data" for the favorites payload plus "message" and
 * "status", which are inherited from BaseResp. fromJson builds the data class through copy and
 * then assigns message and status, since they are not constructor parameters; absent fields keep
 * their defaults. toJson writes all three keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FavorListRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FavorListResp>() {
    /**
     * Indices 0, 1 and 2 match the when branches for data, message and status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val favorListModelAdapter: JsonAdapter<FavorListModel> = moshi.adapter(FavorListModel::class.java, emptySet(),
            "favorList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): FavorListResp {
        var favorList: FavorListModel? = null
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> favorList = favorListModelAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'favorList' was null at ${reader.path}")
                1 -> message = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                // status stays null when the key is missing, so the elvis below keeps the BaseResp
                // value.
                2 -> status = intAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // copy covers only favorList; message and status live outside the constructor, so they are
        // set on the result afterwards.
        val result = FavorListResp().copy(favorList = favorList ?: FavorListResp().favorList)
        // Example: {"status":0} gives the default favorList and the default message, with status
        // set to 0.
        result.message = message ?: result.message
        result.status = status ?: result.status
        return result
    }

    override fun toJson(writer: JsonWriter, value: FavorListResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        favorListModelAdapter.toJson(writer, value.favorList)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "FavorListResp" + ")"
}
