/*
 * Reads and writes StatisticModel JSON, mapping six keys by their index in options to typed
 * adapters. fromJson collects each value into a local and rejects explicit nulls for the four Int
 * fields and rightRate. It then merges the locals onto a default StatisticModel, so absent keys
 * keep their defaults. toJson always writes all six keys in the declared order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StatisticModelJsonAdapter(moshi: Moshi) : JsonAdapter<StatisticModel>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "answerCount",
        "rightCount",
        "wrongCount",
        "count",
        "rightRate",
        "fallibility"
    )
    /**
     * One Int adapter is shared by all four count fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "answerCount"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "rightRate"
    )
    /**
     * fallibility gets its own nullable adapter because its branch keeps a JSON null rather than
     * throwing like the rightRate branch.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "fallibility"
    )

    override fun fromJson(reader: JsonReader): StatisticModel {

        var answerCount: Int? = null
        var rightCount: Int? = null
        var wrongCount: Int? = null
        var count: Int? = null
        var rightRate: String? = null
        var fallibility: String? = null
        // Tracks whether the key appeared at all, because for fallibility null is a real value:
        // {"fallibility":null} yields null, while an object without the key yields the default
        // empty string.
        var hasFallibility = false
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices 0–5 follow the name order in options, and -1 means an unknown key, which is
            // skipped with its value. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    answerCount = intAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'answerCount' was null at " + reader.path
                        )
                }
                1 -> {
                    rightCount = intAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'rightCount' was null at " + reader.path
                        )
                }
                2 -> {
                    wrongCount = intAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'wrongCount' was null at " + reader.path
                        )
                }
                3 -> {
                    count = intAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'count' was null at " + reader.path
                        )
                }
                4 -> {
                    rightRate = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'rightRate' was null at " + reader.path
                        )
                }
                5 -> {
                    fallibility = nullableStringAdapter.fromJson(reader)
                    hasFallibility = true
                }
            }
        }
        reader.endObject()
        // Defaults come from the constructor, so changing a default in StatisticModel also changes
        // what a missing key parses to; e.g. {"count":3} gives count 3 and 0 for the other counts.
        val result = StatisticModel()
        return result.copy(
            answerCount = answerCount ?: result.answerCount,
            rightCount = rightCount ?: result.rightCount,
            wrongCount = wrongCount ?: result.wrongCount,
            count = count ?: result.count,
            rightRate = rightRate ?: result.rightRate,
            fallibility = if (hasFallibility) fallibility else result.fallibility
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: StatisticModel?
    ) {

        // Null is rejected here, so callers that need to write null must use the nullSafe()
        // wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.apply {
            beginObject()
            name("answerCount")
            intAdapter.toJson(this, value.answerCount)
            name("rightCount")
            intAdapter.toJson(this, value.rightCount)
            name("wrongCount")
            intAdapter.toJson(this, value.wrongCount)
            name("count")
            intAdapter.toJson(this, value.count)
            name("rightRate")
            stringAdapter.toJson(this, value.rightRate)
            name("fallibility")
            nullableStringAdapter.toJson(this, value.fallibility)
            endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(StatisticModel)"
    }
}
