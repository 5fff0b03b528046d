/*
 * Reads and writes PaperListModel as a JSON object, translating between the wire keys and the
 * property names, for example "examName" to name. fromJson collects each recognised key into a
 * nullable local, rejects explicit nulls, skips unknown keys, then copies the collected values
 * over a default-constructed PaperListModel so absent keys keep their defaults. toJson always
 * emits all nine keys in a fixed order using the same wire names, so its output can be read back
 * by fromJson. One string adapter serves all eight string fields, and a separate adapter handles
 * the status.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaperListModelJsonAdapter(moshi: Moshi) : JsonAdapter<PaperListModel>() {
    /**
     * The position of each name is the index selectName returns and must line up with the numbered
     * branches in fromJson; inserting a name here shifts every later branch.
     */
    private val options = JsonReader.Options.of(
            "courseId",
            "courseLogoUrl",
            "courseName",
            "examId",
            "examName",
            "lastExamRecordId",
            "totalQuestionNumbers",
            "examDuration",
            "userExamStatus"
    )

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "courseId")

    /**
     * How a status value is read or written depends on the adapter this Moshi instance resolves
     * for PaperStatus.
     */
    private val paperStatusAdapter = moshi.adapter<PaperStatus>(PaperStatus::class.java, emptySet(), "status")

    override fun toString(): String = "GeneratedJsonAdapter(PaperListModel)"

    override fun fromJson(reader: JsonReader): PaperListModel {
        var courseId: String? = null
        var courseLogoUrl: String? = null
        var courseName: String? = null
        var id: String? = null
        var name: String? = null
        var lastExamRecordId: String? = null
        var count: String? = null
        var duration: String? = null
        var status: PaperStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key appearing twice is read twice, and the later value wins.
            when (reader.selectName(options)) {
                0 -> {
                    courseId = stringAdapter.fromJson(reader)
                    // A present key with a JSON null value fails at once with the reader path, so
                    // "courseId": null throws instead of falling back to the empty default.
                    if (courseId == null) {
                        throw JsonDataException("Non-null value 'courseId' was null at " + reader.path)
                    }
                }
                1 -> {
                    courseLogoUrl = stringAdapter.fromJson(reader)
                    if (courseLogoUrl == null) {
                        throw JsonDataException("Non-null value 'courseLogoUrl' was null at " + reader.path)
                    }
                }
                2 -> {
                    courseName = stringAdapter.fromJson(reader)
                    if (courseName == null) {
                        throw JsonDataException("Non-null value 'courseName' was null at " + reader.path)
                    }
                }
                3 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                    }
                }
                4 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                    }
                }
                5 -> {
                    lastExamRecordId = stringAdapter.fromJson(reader)
                    if (lastExamRecordId == null) {
                        throw JsonDataException("Non-null value 'lastExamRecordId' was null at " + reader.path)
                    }
                }
                6 -> {
                    count = stringAdapter.fromJson(reader)
                    if (count == null) {
                        throw JsonDataException("Non-null value 'count' was null at " + reader.path)
                    }
                }
                7 -> {
                    duration = stringAdapter.fromJson(reader)
                    if (duration == null) {
                        throw JsonDataException("Non-null value 'duration'" +
                                " was null at " + reader.path)
                    }
                }
                8 -> {
                    // Unlike the strings, status comes from the PaperStatus adapter; a null it
                    // returns is rejected the same way.
                    status = paperStatusAdapter.fromJson(reader)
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
        // Merging onto the defaults: for input {"examId":"42"} the result has id "42", status
        // PaperStatus.None and every other string empty.
        val result = PaperListModel()
        return result.copy(
                courseId = courseId ?: result.courseId,
        courseLogoUrl = courseLogoUrl ?: result.courseLogoUrl,
        courseName = courseName ?: result.courseName,
        id = id ?: result.id,
        name = name ?: result.name,
        lastExamRecordId = lastExamRecordId ?: result.lastExamRecordId,
        count = count ?: result.count,
        duration = duration ?: result.duration,
        status = status ?: result.status)
    }

    override fun toJson(writer: JsonWriter, value: PaperListModel?) {
        // Nullable input must go through nullSafe; a plain call with null throws instead of
        // writing a JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All keys are written even when a value is the empty default, so a default instance still
        // produces a nine-key object.
        writer.beginObject()
        writer.name("courseId")
        stringAdapter.toJson(writer, value.courseId)
        writer.name("courseLogoUrl")
        stringAdapter.toJson(writer, value.courseLogoUrl)
        writer.name("courseName")
        stringAdapter.toJson(writer, value.courseName)
        writer.name("examId")
        stringAdapter.toJson(writer, value.id)
        writer.name("examName")
        stringAdapter.toJson(writer, value.name)
        writer.name("lastExamRecordId")
        stringAdapter.toJson(writer, value.lastExamRecordId)
        writer.name("totalQuestionNumbers")
        stringAdapter.toJson(writer, value.count)
        writer.name("examDuration")
        stringAdapter.toJson(writer, value.duration)
        writer.name("userExamStatus")
        paperStatusAdapter.toJson(writer, value.status)
        writer.endObject()
    }
}
