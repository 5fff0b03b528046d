/*
 * Converts PaperReportModel to and from JSON with Moshi, using ten keys whose positions in options
 * decide which branch of fromJson handles each name. Typed child adapters are built once from the
 * Moshi instance and shared: one Double adapter serves score and totalScore, one String adapter
 * the four text fields, and one Int adapter the three counts. fromJson gathers values into local
 * nullable variables and then lays them over a default PaperReportModel. toJson writes every
 * property back under the same keys, so fromJson can read its output again.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PaperReportModelJsonAdapter(
    moshi: Moshi
): JsonAdapter<PaperReportModel>() {
    /**
     * Order matters because selectName returns the index of the matched name here and each index
     * is a branch in fromJson, so adding or reordering a key means changing both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "score",
        "name",
        "totalScore",
        "answerDuration",
        "duration",
        "beatRate",
        "rightRate",
        "answerCount",
        "ranking",
        "questionTypeSummaries")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "score")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "duration")

    /**
     * Built from a parameterized List<QuestionListModel> type so that Moshi supplies an adapter
     * that decodes each element as a QuestionListModel.
     */
    private val listOfQuestionListModelAdapter:
            JsonAdapter<List<QuestionListModel>> = moshi.adapter(Types.newParameterizedType(List::class.java, QuestionListModel::class.java),
        emptySet(), "list")

    override fun fromJson(reader: JsonReader): PaperReportModel {
        var score: Double? = null
        var name: String? = null
        var totalScore: Double? = null
        var answerDuration: String? = null
        var duration: Int? = null
        var beatRate: String? = null
        var rightRate: String? = null
        var answerCount: Int? = null
        var ranking: Int? = null
        var list: List<QuestionListModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and must be skipped as both name and value; otherwise the
            // reader would stay on the unread name and the next selectName would misread the
            // stream.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A present key holding JSON null is rejected with JsonDataException naming the
                // reader path; only keys that are absent fall back to defaults.
                0 -> score = this.doubleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'score' was null at ${reader.path}")
                1 -> name = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                2 -> totalScore = this.doubleAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'totalScore' was null at ${reader.path}")
                3 -> answerDuration = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'answerDuration' was null at ${reader.path}")
                4 -> duration = this.intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                5 -> beatRate = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'beatRate' was null at ${reader.path}")
                6 -> rightRate = this.stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'rightRate' was null at ${reader.path}")
                7 -> answerCount = this.intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'answerCount' was null at ${reader.path}")
                8 -> ranking = this.intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'ranking' was null at ${reader.path}")
                // The JSON key questionTypeSummaries fills the model's list property.
                9 -> list = listOfQuestionListModelAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'list' was null at ${reader.path}")
            }
        }
        reader.endObject()

        // Missing fields keep the model's default values
        val model = PaperReportModel()
        // A null local means the key never appeared, so the default is kept; for example
        // {"score":80.5,"ranking":3} gives score 80.5, ranking 3, and every other property as
        // PaperReportModel() sets it.
        return model.copy(
            score = score ?: model.score,
            name = name ?: model.name,
            totalScore = totalScore ?: model.totalScore,
            answerDuration = answerDuration ?: model.answerDuration,
            duration = duration ?: model.duration,
            beatRate = beatRate ?: model.beatRate,
            rightRate = rightRate ?: model.rightRate,
            answerCount = answerCount ?: model.answerCount,
            ranking = ranking ?: model.ranking,
            list = list ?: model.list
        )
    }

    /**
     * A null model is refused rather than written as JSON null, so callers that need nulls must
     * wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: PaperReportModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("score")
        this.doubleAdapter.toJson(writer, value.score)
        writer.name("name")
        this.stringAdapter.toJson(writer, value.name)
        writer.name("totalScore")
        this.doubleAdapter.toJson(writer, value.totalScore)
        writer.name("answerDuration")
        this.stringAdapter.toJson(writer, value.answerDuration)
        writer.name("duration")
        this.intAdapter.toJson(writer, value.duration)
        writer.name("beatRate")
        this.stringAdapter.toJson(writer, value.beatRate)
        writer.name("rightRate")
        this.stringAdapter.toJson(writer, value.rightRate)
        writer.name("answerCount")
        this.intAdapter.toJson(writer, value.answerCount)
        writer.name("ranking")
        this.intAdapter.toJson(writer, value.ranking)
        // Written under questionTypeSummaries, the same key fromJson reads into list, so a written
        // model reads back with the same list.
        writer.name("questionTypeSummaries")
        this.listOfQuestionListModelAdapter.toJson(writer, value.list)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(PaperReportModel)"
    }
}
