/*
 * Reads and writes SectionInfoModel field by field through Moshi. The video field uses a string
 * adapter, and both time lists share one list-of-Int adapter. Fields missing from the input fall
 * back to the model's defaults, while an explicit null throws.
 */
package com.ixdalio.rx.network.course

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SectionInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<SectionInfoModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("video", "takeTimeList",
        "questionTimeList")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "videoUrl")

    /**
     * Int::class.javaObjectType gives java.lang.Integer, because a List type argument cannot be a
     * primitive.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, Int::class.javaObjectType), emptySet(), "timeList")

    override fun fromJson(reader: JsonReader): SectionInfoModel {
        var videoUrl: String? = null
        var timeList: List<Int>? = null
        var questionTimeList: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 for any other
            // name; for example, "takeTimeList" gives 1.
            when (reader.selectName(this.options)) {
                0 -> videoUrl = this.stringAdapter.fromJson(reader) ?: throw JsonDataException("""Non-null value 'videoUrl' was null at ${reader.path}""")
                1 -> timeList = this.listOfIntAdapter.fromJson(reader) ?: throw JsonDataException("""Non-null value 'timeList' was null at ${reader.path}""")
                2 -> questionTimeList = this.listOfIntAdapter.fromJson(reader) ?: throw JsonDataException("""Non-null value 'questionTimeList' was null at ${reader.path}""")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well, or the next selectName would read it as a
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A default instance supplies every field left null, so {"video":"a"} yields two empty
        // time lists.
        val result = SectionInfoModel()
        return result.copy(videoUrl = videoUrl ?: result.videoUrl,
            timeList = timeList ?: result.timeList,
            questionTimeList = questionTimeList ?: result.questionTimeList)
    }

    override fun toJson(writer: JsonWriter, value: SectionInfoModel?) {
        // Null values are rejected here, and nullSafe() wraps the adapter to allow them.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("video")
        this.stringAdapter.toJson(writer, value.videoUrl)
        writer.name("takeTimeList")
        this.listOfIntAdapter.toJson(writer, value.timeList)
        writer.name("questionTimeList")
        this.listOfIntAdapter.toJson(writer, value.questionTimeList)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("SectionInfoModel").append(')') }
}
