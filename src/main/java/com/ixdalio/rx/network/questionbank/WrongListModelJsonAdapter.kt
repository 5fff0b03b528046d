/*
 * Converts WrongListModel to and from a JSON object holding nine integer counts, whose JSON keys
 * differ from the Kotlin property names; for example, radioWrongNumber maps to single and
 * radioNewWrongNumber maps to weekSingle. One Int adapter from Moshi handles every field. fromJson
 * gathers each recognised key into a nullable local and skips unknown keys. It then fills anything
 * missing from a default WrongListModel, whose counts are all zero. toJson always writes all nine
 * keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WrongListModelJsonAdapter(moshi: Moshi) : JsonAdapter<WrongListModel>() {

    /**
     * The order of these names fixes the indices 0 to 8 that fromJson matches, and it must stay in
     * step with those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("totalWrongNumber",
            "historyNumber", "newWrongNumber", "radioWrongNumber",
            "multipleWrongNumber", "radioNewWrongNumber", "multipleNewWrongNumber",
            "judgementNewWrongNumber",
            "judgementWrongNumber")

    /**
     * This adapter is shared by all nine fields; the "count" argument does not restrict it to that
     * one field.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")


    override fun fromJson(reader: JsonReader): WrongListModel {
        var count: Int? = null
        var historyNumber: Int? = null
        var newWrongNumber: Int? = null
        var single: Int? = null
        var multiple: Int? = null
        var weekSingle: Int? = null
        var weekMultiple: Int? = null
        var judgeNewWrongNumber: Int? = null
        var judgeWrongNumber: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins; an
            // explicit JSON null for any of these keys raises JsonDataException rather than
            // defaulting to zero.
            when (reader.selectName(options)) {
                0 -> count = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'count' was null at " + reader.path)
                1 -> historyNumber = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'historyNumber' was null at " + reader.path)
                2 -> newWrongNumber = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'newWrongNumber' was null at " + reader.path)
                3 -> single = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'single' was null at " + reader.path)
                4 -> multiple = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'multiple' was null at " + reader.path)
                5 -> weekSingle = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'weekSingle' was null at " + reader.path)
                6 -> weekMultiple = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'weekMultiple' was null at " + reader.path)
                7 -> judgeNewWrongNumber = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'judgeNewWrongNumber' was null at "
                        + reader.path)
                8 -> judgeWrongNumber = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'judgeWrongNumber' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Fields still null because their keys never appeared fall back to the zeros of this
        // default instance. Example: {"totalWrongNumber":5,"radioWrongNumber":3,"extra":1} yields
        // count 5 and single 3, every other count is 0, and "extra" is skipped.
        val result = WrongListModel()
        // These arguments are positional, so they must follow the constructor order of
        // WrongListModel; swapping two lines would silently swap two counts.
        return result.copy(
            count ?: result.count,
            historyNumber ?: result.historyNumber,
            newWrongNumber ?: result.newWrongNumber,
            single ?: result.single,
            multiple ?: result.multiple,
            weekSingle ?: result.weekSingle,
            weekMultiple ?: result.weekMultiple,
            judgeNewWrongNumber ?: result.judgeNewWrongNumber,
            judgeWrongNumber ?: result.judgeWrongNumber
        )
    }

    override fun toJson(writer: JsonWriter, value: WrongListModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, and every count is written even
        // when it is zero, so a default model serialises to nine zero-valued keys.
        writer.beginObject()
        writer.name("totalWrongNumber")
        intAdapter.toJson(writer, value.count)
        writer.name("historyNumber")
        intAdapter.toJson(writer, value.historyNumber)
        writer.name("newWrongNumber")
        intAdapter.toJson(writer, value.newWrongNumber)
        writer.name("radioWrongNumber")
        intAdapter.toJson(writer, value.single)
        writer.name("multipleWrongNumber")
        intAdapter.toJson(writer, value.multiple)
        writer.name("radioNewWrongNumber")
        intAdapter.toJson(writer, value.weekSingle)
        writer.name("multipleNewWrongNumber")
        intAdapter.toJson(writer, value.weekMultiple)
        writer.name("judgementNewWrongNumber")
        intAdapter.toJson(writer, value.judgeNewWrongNumber)
        writer.name("judgementWrongNumber")
        intAdapter.toJson(writer, value.judgeWrongNumber)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WrongListModel)"
    }
}
