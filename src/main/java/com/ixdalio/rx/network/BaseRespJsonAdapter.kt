/*
 * Reads and writes BaseResp as JSON for Moshi. fromJson matches each key against the two option
 * names, collects the values in locals and then copies them onto a new BaseResp. toJson writes
 * both fields in a fixed order.
 */
package com.ixdalio.rx.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BaseRespJsonAdapter(moshi: Moshi) : JsonAdapter<BaseResp>() {
    private val options: JsonReader.Options = JsonReader.Options.of("message",
            "status")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, kotlin.collections.emptySet(),
            "status")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "message")
    override fun fromJson(reader: JsonReader): BaseResp {
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index in options, so 0 is message and 1 is status; any other
            // key gives -1 and its value is skipped.
            when (reader.selectName(options)) {
                0 -> {
                    message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                }
                1 -> {
                    // An explicit null is an error, while a missing key keeps the BaseResp
                    // default; if a key repeats, the last value wins.
                    status = intAdapter.fromJson(reader) ?: throw JsonDataException( "Non-null value 'status' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val baseResp = BaseResp()
        // For example, {"status":0} gives status 0 and message "", and {} gives status -1 and
        // message "".
        baseResp.message = message ?: baseResp.message
        baseResp.status = status ?: baseResp.status
        return baseResp
    }

    override fun toJson(writer: JsonWriter, value: BaseResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BaseResp)"
}
