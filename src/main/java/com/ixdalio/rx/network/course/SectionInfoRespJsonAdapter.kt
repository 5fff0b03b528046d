/*
 * Converts SectionInfoResp to and from JSON with Moshi, with the JSON key "data" holding the
 * sectionInfo property. Reading walks the object once, matches each key against a fixed option
 * list and hands its value to one of three child adapters. Writing emits the same three keys in a
 * fixed order.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SectionInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfoResp>() {
    /**
     * The position of each string is what the when branches in fromJson match on: 0 is "data", 1
     * is "message" and 2 is "status".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val sectionInfoModelAdapter: JsonAdapter<SectionInfoModel> =
            moshi.adapter(SectionInfoModel::class.java, emptySet(), "sectionInfo")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "message")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(SectionInfoResp)"

    override fun fromJson(reader: JsonReader): SectionInfoResp {
        var sectionInfo: SectionInfoModel? = null
        var message: String? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, so extra keys are skipped rather
            // than failing the read.
            when (reader.selectName(options)) {
                // An explicit JSON null for a known key throws, while a missing key falls back to
                // the default value.
                0 -> sectionInfo = sectionInfoModelAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sectionInfo' was null at ${reader.path}")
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
        // Missing fields keep the values of a freshly constructed SectionInfoResp: sectionInfo is
        // set through copy, and message and status are then assigned on that copy.
        return SectionInfoResp().copy(sectionInfo = sectionInfo ?: SectionInfoResp().sectionInfo).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }

    }

    override fun toJson(writer: JsonWriter, value: SectionInfoResp?) {
        if (value == null) {
            // Only non-null values can be written, so callers that need null support must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        sectionInfoModelAdapter.toJson(writer, value.sectionInfo)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
