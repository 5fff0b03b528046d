/*
 * Converts ShareUrlResp to and from JSON with Moshi, handling the "data", "message" and "status"
 * keys. fromJson reads each known key through a per-type adapter, skips the others, and fills any
 * missing key from a default-constructed ShareUrlResp. toJson writes all three keys in a fixed
 * order. The branch indices 0–2 in fromJson must stay aligned with the order of names in options.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ShareUrlRespJsonAdapter(moshi: Moshi) : JsonAdapter<ShareUrlResp>() {

    /**
     * selectName returns the position in this list, so reordering it changes which branch in
     * fromJson handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")
    private val shareUrlModelAdapter: JsonAdapter<ShareUrlModel> = moshi.adapter(
        ShareUrlModel::class.java, emptySet(), "shareUrl"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "message"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java, emptySet(), "status"
    )

    override fun fromJson(reader: JsonReader): ShareUrlResp {

        // A null local here means the key was not seen, which later selects the default; an
        // explicit JSON null throws below instead.
        var shareUrl: ShareUrlModel? = null
        var message: String? = null
        var status: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys come back as -1 and are skipped with their value, so extra
                    // fields don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    shareUrl = shareUrlModelAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'shareUrl' was null at " + reader.path
                        )
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'message' was null at " + reader.path
                        )
                }
                2 -> {
                    status = intAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'status' was null at " + reader.path
                        )
                }
                else -> Unit
            }
        }
        reader.endObject()
        val defaults = ShareUrlResp()
        // Only shareUrl is a constructor parameter, so message and status from BaseResp are
        // assigned afterwards; e.g. {"status":0} keeps the default shareUrl and message but sets
        // status to 0.
        val result = defaults.copy(shareUrl = shareUrl ?: defaults.shareUrl)
        result.message = message ?: result.message
        result.status = status ?: result.status
        return result
    }

    override fun toJson(writer: JsonWriter, value: ShareUrlResp?) {

        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.apply {
            beginObject()
            name("data")
            shareUrlModelAdapter.toJson(this, value.shareUrl)
            name("message")
            stringAdapter.toJson(this, value.message)
            name("status")
            intAdapter.toJson(this, value.status)
            endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ShareUrlResp)"
    }

}
