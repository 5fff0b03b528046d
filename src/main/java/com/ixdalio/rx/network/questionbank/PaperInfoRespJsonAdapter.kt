/*
 * Converts between JSON objects with the keys "data", "message" and "status" and PaperInfoResp
 * values, reading key by key and writing all three keys back out. The "data" key fills the
 * paperInfo property through a nullable PaperInfoModel adapter, while message and status must be
 * non-null whenever they are present. Fields missing from the input keep the defaults of a
 * no-argument PaperInfoResp.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaperInfoRespJsonAdapter(moshi: Moshi) : JsonAdapter<PaperInfoResp>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the
     * numbered branches in fromJson.
     */
    private val options = JsonReader.Options.of("data", "message", "status")

    private val nullablePaperInfoModelAdapter = moshi.adapter<PaperInfoModel?>(PaperInfoModel::class.java,
            emptySet(), "paperInfo")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(PaperInfoResp)"

    override fun fromJson(reader: JsonReader): PaperInfoResp {
        var paperInfo: PaperInfoModel? = null
        var message: String? = null
        var status: Int? = null
        // Presence is tracked separately because null is a legal paperInfo value: an explicit
        // "data": null replaces the default, while an absent key keeps it.
        var seenPaperInfo = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    paperInfo = nullablePaperInfoModelAdapter.fromJson(reader)
                    seenPaperInfo = true
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw JsonDataException("Non-null value 'message' was null at " + reader.path)
                    }
                }
                2 -> {
                    status = intAdapter.fromJson(reader)
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key overwrites the earlier value, so the last occurrence wins; message and
        // status are assigned on the built object only when they were actually read.
        val result = PaperInfoResp()
        return result.copy(
                paperInfo = if (seenPaperInfo) paperInfo else result.paperInfo
        ).apply {
            if (message != null) {
                this.message = message
            }
            if (status != null) {
                this.status = status
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: PaperInfoResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        nullablePaperInfoModelAdapter.toJson(writer, value.paperInfo)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
