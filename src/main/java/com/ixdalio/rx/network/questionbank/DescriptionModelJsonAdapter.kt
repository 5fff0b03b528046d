/*
 * Maps DescriptionModel to and from a JSON object with string fields "name" and "desc", both
 * through one String adapter. fromJson gathers the known fields into locals and skips all other
 * keys, then fills any absent field from a default DescriptionModel; toJson writes both keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DescriptionModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DescriptionModel>() {
    /**
     * Option indices match the when branches below: "name" is 0, "desc" is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "desc")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    override fun fromJson(reader: JsonReader): DescriptionModel {
        var name: String? = null
        var desc: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here; only a missing key falls back to the default.
                0 -> name = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> desc = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'desc' was null at ${reader.path}")
                -1 -> {
                    // On -1 the unknown name has not been consumed yet, so it is skipped before
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"name":"x"} gives name "x" and takes desc from a no-arg DescriptionModel.
        return DescriptionModel().copy(name = name ?: DescriptionModel().name, desc = desc ?:
                DescriptionModel().desc)
    }

    override fun toJson(writer: JsonWriter, value: DescriptionModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("desc")
        stringAdapter.toJson(writer, value.desc)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "DescriptionModel" + ")"
}
