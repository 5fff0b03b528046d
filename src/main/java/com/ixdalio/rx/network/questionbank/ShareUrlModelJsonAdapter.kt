/*
 * Converts ShareUrlModel to and from JSON, using one string adapter for all three fields. Reading
 * fills nullable locals per key, skips keys it does not know, and then takes any missing field
 * from a default ShareUrlModel(). Writing rejects a null model and always emits url, content and
 * title.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class ShareUrlModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ShareUrlModel>() {

    /**
     * The position of each name here is the index selectName returns, matching the 0, 1, 2
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("url", "content", "title")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "url")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ShareUrlModel {
        var url: String? = null
        var content: String? = null
        var title: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a known key throws JsonDataException naming the field
                // and reader path, rather than falling back to the default.
                0 -> url = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'url' was null at ${reader.path}")
                1 -> content = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
                2 -> title = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        val result = ShareUrlModel()
        return result.copy(
                url = url ?: result.url,
                content = content ?: result.content,
                title = title ?: result.title
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ShareUrlModel?) {
        // A null model is refused here; a caller that needs to write null must go through
        // nullSafe() on this adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ShareUrlModel").append(')') }
}
