/*
 * Reads and writes SubjectInfoModel as a JSON object with "typeList" and "list" keys. fromJson
 * collects each key into a nullable local and falls back to the model's own defaults for any key
 * that never appears. toJson always writes both keys. The two list adapters come from the supplied
 * Moshi instance and are resolved once at construction.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SubjectInfoModelJsonAdapter(moshi: Moshi) : JsonAdapter<SubjectInfoModel>() {
    /**
     * Index order here matches the 0 and 1 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("typeList", "list")

    private val listOfQuestionTypeAdapter: JsonAdapter<List<QuestionType>> =
        moshi.adapter<List<QuestionType>>(Types.newParameterizedType(
                List::class.java, QuestionType::class.java), emptySet(), "typeList")

    private val listOfSectionModelAdapter: JsonAdapter<List<SectionModel>> =
        moshi.adapter<List<SectionModel>>(Types.newParameterizedType(
                List::class.java, SectionModel::class.java), emptySet(), "list")

    override fun toString(): String = "GeneratedJsonAdapter(SubjectInfoModel)"

    override fun fromJson(reader: JsonReader): SubjectInfoModel {
        var typeList: List<QuestionType>? = null
        var list: List<SectionModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null is an error, but an absent key is not. For {"list":[]}
                    // typeList stays null here and takes the empty default later.
                    typeList = listOfQuestionTypeAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'typeList' was null at ${reader.path}")
                }
                1 -> {
                    list = listOfSectionModelAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A default instance provides the fallback values, so the defaults are declared only in
        // SubjectInfoModel itself.
        val model = SubjectInfoModel()
        return model.copy(typeList = typeList ?: model.typeList, list = list ?:
                model.list)
    }

    override fun toJson(writer: JsonWriter, value: SubjectInfoModel?) {
        // A null value throws, so nullable writes need the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("typeList")
        listOfQuestionTypeAdapter.toJson(writer, value.typeList)
        writer.name("list")
        listOfSectionModelAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
