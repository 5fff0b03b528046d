/*
 * Reads and writes QuestionModel JSON by hand, mapping wire names such as "id", "chapterId" and
 * "userAnswer" onto model properties, including underscore-prefixed ones like _score and _status.
 * fromJson reads each field into a local and, for nullable fields, records whether the key
 * appeared. It then builds the result by copying a default QuestionModel() and afterwards assigns
 * isReadAnalyze and questionNumber on that copy. toJson writes the same seventeen names that
 * options lists, in the same order, so its output can be read back by fromJson.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * ================================================
 *  由于QuestionModel部分字段是计算属性，在解析的时候，需要避免计算属性的值写到json中
 * ================================================
 */
class QuestionModelJsonAdapter(moshi: Moshi) : JsonAdapter<QuestionModel>() {
    /**
     * selectName returns the position of the matched name in this list, so this order fixes the
     * branch numbers 0 to 16 in fromJson; inserting or reordering a name means renumbering those
     * branches.
     */
    private val options = JsonReader.Options.of("id", "chapterId", "htmlContent", "content", "images", "type", "userAnswer", "isFavor", "score", "userScore",
        "choices", "answer", "status", "analyze", "statistic", "isReadAnalyze", "questionNumber")

    /**
     * The third argument only labels the property in Moshi's error messages. stringAdapter and
     * nullableStringAdapter are built the same way, and whether null is rejected is decided at
     * each call site by the ?: throw.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "questionId")
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "sectionId")
    private val nullableListOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "imageList")
    private val questionTypeAdapter = moshi.adapter<QuestionType>(QuestionType::class.java, emptySet(), "type")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(), "isFavor")
    /**
     * Uses the boxed Double type so a JSON null can be read as null for score and userScore.
     */
    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType, emptySet(), "_score")

    private val listOfChoiceModelAdapter = moshi.adapter<List<ChoiceModel>>(Types.newParameterizedType(List::class.java, ChoiceModel::class.java), emptySet(), "choices")

    private val nullableAnswerStatueAdapter = moshi.adapter<AnswerStatue?>(AnswerStatue::class.java, emptySet(), "_status")
    private val analyzeModelAdapter = moshi.adapter<AnalyzeModel>(AnalyzeModel::class.java, emptySet(), "analyze")
    private val statisticModelAdapter = moshi.adapter<StatisticModel>(StatisticModel::class.java, emptySet(), "statistic")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "questionNumber")

    override fun fromJson(reader: JsonReader): QuestionModel {

        var questionId: String? = null
        var sectionId: String? = null
        var htmlContent: String? = null
        var content: String? = null
        var imageList: List<String>? = null
        var type: QuestionType? = null
        var singleChooseAnswer: String? = null
        var isFavor: Boolean? = null
        var score: Double? = null
        var userScore: Double? = null
        var choices: List<ChoiceModel>? = null
        var answer: String? = null
        var status: AnswerStatue? = null
        var analyze: AnalyzeModel? = null
        var statistic: StatisticModel? = null
        var isReadAnalyze: Boolean? = null
        var questionNumber: Int? = null

        // These flags tell an absent key apart from an explicit null for the nullable fields. With
        // "chapterId": null the result gets sectionId = null, while with no chapterId key it keeps
        // QuestionModel()'s default.
        var sectionIdSet = false
        var imageListSet = false
        var singleChooseAnswerSet = false
        var scoreSet = false
        var userScoreSet = false
        var statusSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for a non-null field throws JsonDataException naming the
                // reader's path. If the key is missing altogether, the local stays null and the
                // default is used below.
                0 -> questionId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'questionId' was null at ${reader.path}")
                1 -> {
                    sectionId = nullableStringAdapter.fromJson(reader); sectionIdSet = true
                }
                2 -> htmlContent = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'htmlContent' was null at ${reader.path}")
                3 -> content = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
                4 -> {
                    imageList = nullableListOfStringAdapter.fromJson(reader); imageListSet = true
                }
                5 -> type = questionTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                6 -> {
                    singleChooseAnswer = nullableStringAdapter.fromJson(reader); singleChooseAnswerSet = true
                }
                7 -> isFavor = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'isFavor' was null at ${reader.path}")
                8 -> {
                    score = nullableDoubleAdapter.fromJson(reader); scoreSet = true
                }
                9 -> {
                    userScore = nullableDoubleAdapter.fromJson(reader); userScoreSet = true
                }
                // A null list is rejected here, while an empty array is accepted and gives an
                // empty choices list.
                10 -> choices = listOfChoiceModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'choices' was null at ${reader.path}")
                11 -> answer = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'answer' was null at ${reader.path}")
                12 -> {
                    status = nullableAnswerStatueAdapter.fromJson(reader); statusSet = true
                }
                13 -> analyze = analyzeModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'analyze' was null at ${reader.path}")
                14 -> statistic = statisticModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'statistic' was null at ${reader.path}")
                15 -> isReadAnalyze = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'isReadAnalyze' was null at ${reader.path}")
                16 -> questionNumber = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'questionNumber' was null at ${reader.path}")
            }
        }
        reader.endObject()

        // Copying a default instance lets every absent key keep its constructor default. For
        // non-null fields a null local can only mean the key was absent, because an explicit null
        // has already thrown.
        val default = QuestionModel()
        // toMutableList gives the model new mutable lists for imageList and choices instead of the
        // lists the adapters returned.
        val model = default.copy(
            questionId = questionId ?: default.questionId,
            sectionId = if (sectionIdSet) sectionId else default.sectionId,
            htmlContent = htmlContent ?: default.htmlContent,
            content = content ?: default.content,
            imageList = if (imageListSet) imageList?.toMutableList() else default.imageList,
            type = type ?: default.type,
            _userAnswerOld = if (singleChooseAnswerSet) singleChooseAnswer else default._userAnswerOld,
            isFavor = isFavor ?: default.isFavor,
            _score = if (scoreSet) score else default._score,
            _userScore = if (userScoreSet) userScore else default._userScore,
            choices = choices?.toMutableList() ?: default.choices,
            answer = answer ?: default.answer,
            _status = if (statusSet) status else default._status,
            analyze = analyze ?: default.analyze,
            statistic = statistic ?: default.statistic
        )

        // These two are not constructor properties, so they are set after copying
        model.isReadAnalyze = isReadAnalyze ?: model.isReadAnalyze
        model.questionNumber = questionNumber ?: model.questionNumber
        return model
    }

    override fun toJson(writer: JsonWriter, value: QuestionModel?) {
        // A null model is refused rather than written as JSON null; wrapping this adapter with
        // nullSafe() handles null before this method is reached.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.questionId)

        // With Moshi's default writer settings, a null value written after name() also drops the
        // name. Null sectionId, imageList, _userAnswerOld, _score, _userScore or _status are
        // therefore omitted unless serializeNulls is on, and reading that output back yields the
        // defaults rather than null.
        writer.name("chapterId")
        nullableStringAdapter.toJson(writer, value.sectionId)

        writer.name("htmlContent")
        stringAdapter.toJson(writer, value.htmlContent)

        writer.name("content")
        stringAdapter.toJson(writer, value.content)

        writer.name("images")
        nullableListOfStringAdapter.toJson(writer, value.imageList)

        writer.name("type")
        questionTypeAdapter.toJson(writer, value.type)

        // _userAnswerOld, _score, _userScore and _status go out under the names userAnswer, score,
        // userScore and status, which fromJson reads back into the same properties.
        writer.name("userAnswer")
        nullableStringAdapter.toJson(writer, value._userAnswerOld)
        writer.name("isFavor")
        booleanAdapter.toJson(writer, value.isFavor)
        writer.name("score")
        nullableDoubleAdapter.toJson(writer, value._score)
        writer.name("userScore")
        nullableDoubleAdapter.toJson(writer, value._userScore)

        writer.name("choices")
        listOfChoiceModelAdapter.toJson(writer, value.choices)

        writer.name("answer")
        stringAdapter.toJson(writer, value.answer)

        writer.name("status")
        nullableAnswerStatueAdapter.toJson(writer, value._status)

        writer.name("analyze")
        analyzeModelAdapter.toJson(writer, value.analyze)

        writer.name("statistic")
        statisticModelAdapter.toJson(writer, value.statistic)

        // isReadAnalyze and questionNumber are written like the other fields even though fromJson
        // sets them outside the copy call, so both survive a round trip.
        writer.name("isReadAnalyze")
        booleanAdapter.toJson(writer, value.isReadAnalyze)

        writer.name("questionNumber")
        intAdapter.toJson(writer, value.questionNumber)

        writer.endObject()
    }

    /**
     * Returns a fixed label naming the model type, which is what appears when the adapter is
     * printed or logged.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(QuestionModel)"
    }
}
