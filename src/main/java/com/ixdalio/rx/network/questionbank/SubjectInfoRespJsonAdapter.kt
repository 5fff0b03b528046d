/*
 * Converts SubjectInfoResp to and from a JSON object whose "data" key holds a nested
 * SubjectInfoModel, alongside "message" and "status". fromJson reads the keys in any order into
 * nullable locals, delegating "data" to the SubjectInfoModel adapter from Moshi, and then starts
 * from a default SubjectInfoResp so that absent keys keep their defaults. toJson writes all three
 * keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubjectInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectInfoResp>() {
    /**
     * The index of each name here must line up with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

    private val subjectInfoModelAdapter: JsonAdapter<SubjectInfoModel> =
        moshi.adapter<SubjectInfoModel>(SubjectInfoModel::class.java, emptySet(), "subjectInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
            "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(SubjectInfoResp)"

    override fun fromJson(reader: JsonReader): SubjectInfoResp {
        var subjectInfo: SubjectInfoModel? = null
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "data" throws instead of falling back to an empty
                    // SubjectInfoModel.
                    subjectInfo = subjectInfoModelAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'subjectInfo' was null at ${reader.path}")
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
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val resp = SubjectInfoResp()
        // subjectInfo goes through copy, while message and status are assigned on the copy inside
        // apply. For example, an object with only "message" gives an empty subjectInfo and the
        // default status.
        return resp.copy(subjectInfo = subjectInfo ?:
                resp.subjectInfo).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    override fun toJson(writer: JsonWriter, value: SubjectInfoResp?) {
        // Only non-null values are written.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        subjectInfoModelAdapter.toJson(writer, value.subjectInfo)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
