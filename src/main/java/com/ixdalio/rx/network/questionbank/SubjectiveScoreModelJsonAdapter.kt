/*
 * Maps SubjectiveScoreModel to and from JSON. fromJson collects questionId and score from whatever
 * keys appear, in any order, then copies them over a default model. toJson writes both keys every
 * time.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubjectiveScoreModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SubjectiveScoreModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("questionId", "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "questionId")

  /**
   * Built for the primitive double type, so a JSON integer such as 3 is read as 3.0.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.javaPrimitiveType,
      emptySet(), "score")

  override fun toString(): String = "GeneratedJsonAdapter(SubjectiveScoreModel)"

  override fun fromJson(reader: JsonReader): SubjectiveScoreModel {
    var questionId: String? = null
    var score: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "questionId" and 1 is "score", following the order in options. Other keys fall
      // to -1 and are skipped together with their values.
      when (reader.selectName(options)) {
        0 -> questionId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'questionId' was null at ${reader.path}")
        1 -> score = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'score' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"score":2.5} this returns questionId "" and score 2.5, and for {} it returns the
    // defaults unchanged.
    val base = SubjectiveScoreModel()
    return base.copy(
        questionId = questionId ?: base.questionId,
        score = score ?: base.score
    )
  }

  override fun toJson(writer: JsonWriter, value: SubjectiveScoreModel?) {
    if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("questionId")
    stringAdapter.toJson(writer, value.questionId)
    writer.name("score")
    doubleAdapter.toJson(writer, value.score)
    writer.endObject()
  }
}
