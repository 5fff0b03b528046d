/*
 * Converts PaperReportResp to and from JSON. The "data" object goes through the Moshi-supplied
 * PaperReportModel adapter, and the message and status keys map onto properties inherited from
 * BaseResp.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaperReportRespJsonAdapter(
    moshi: Moshi
): JsonAdapter<PaperReportResp>() {
    /**
     * Index order matches the branches in fromJson: 0 is data, 1 is message, 2 is status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data",
        "message",
        "status")

    private val modelReportModelAdapter: JsonAdapter<PaperReportModel> = moshi.adapter(
        PaperReportModel::class.java,
        emptySet(),
        "paperReport")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "status")

    override fun fromJson(reader: JsonReader): PaperReportResp {
        var modelReport: PaperReportModel? = null
        var message: String? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // As in the model adapter, unknown keys are skipped, and a present key holding JSON
            // null throws JsonDataException.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> modelReport = this.modelReportModelAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'paperReport' was null at ${reader.path}")
                1 -> message = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                2 -> status = this.intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
            }
        }
        reader.endObject()

        // paperReport is the only constructor argument, so message and status are set afterwards,
        // and a missing key keeps the value the new object already has; for example {"status":0}
        // yields an empty PaperReportModel, status 0 and the default message.
        return PaperReportResp(modelReport ?: PaperReportModel()).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }

    /**
     * Writes all three keys; a null response throws, so writing one needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: PaperReportResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        this.modelReportModelAdapter.toJson(writer, value.paperReport)
        writer.name("message")
        this.stringAdapter.toJson(writer, value.message)
        writer.name("status")
        this.intAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PaperReportResp)"
    }
}
