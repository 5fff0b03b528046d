/*
 * Converts between a JSON report object and ReportModel with Moshi's streaming reader and writer.
 * Reading matches each key against a fixed option table and stores typed values in nullable
 * locals. It then copies only the values it found into a default instance. A missing key falls
 * back to its default, while a key whose value is JSON null raises JsonDataException. Writing
 * always emits all eight keys in a fixed order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ReportModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ReportModel>() {
  /**
   * The order here sets the indices that selectName returns, so any reordering or renaming must be
   * mirrored in the when branches; index 1 is the wire name answerCount.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("score", "answerCount",
      "beatRate", "rightRate", "time", "days", "suggest", "ranking")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "score")

  /**
   * This single Int adapter serves answeredCount, days and ranking, and one String adapter serves
   * all four string fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "answeredCount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "beatRate")

  override fun fromJson(reader: JsonReader): ReportModel {
    // A local still null after the loop means its key never appeared, and the final copy relies on
    // that.
    var score: Double? = null
    var answeredCount: Int? = null
    var beatRate: String? = null
    var rightRate: String? = null
    var time: String? = null
    var days: Int? = null
    var suggest: String? = null
    var ranking: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the option index, or -1 for a name outside the table; for example
      // {"days":3,"extra":1} takes branch 5 and then the skip branch.
      when (reader.selectName(options)) {
        0 -> score = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'score' was null at ${reader.path}")
        1 -> answeredCount = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'answeredCount' was null at ${reader.path}")
        2 -> beatRate = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'beatRate' was null at ${reader.path}")
        3 -> rightRate = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'rightRate' was null at ${reader.path}")
        4 -> time = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
        5 -> days = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'days' was null at ${reader.path}")
        6 -> suggest = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'suggest' was null at ${reader.path}")
        7 -> ranking = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'ranking' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Copying from a default ReportModel keeps the defaults for absent keys: input {"score":88.5}
    // gives score 88.5, beatRate "0%" and ranking 0.
    return ReportModel().run {
      copy(
          score = score ?: this.score,
          answeredCount = answeredCount ?: this.answeredCount,
          beatRate = beatRate ?: this.beatRate,
          rightRate = rightRate ?: this.rightRate,
          time = time ?: this.time,
          days = days ?: this.days,
          suggest = suggest ?: this.suggest,
          ranking = ranking ?: this.ranking
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ReportModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("score")
    doubleAdapter.toJson(writer, value.score)
    // answeredCount is written back under answerCount, so the output keys match what fromJson
    // accepts.
    writer.name("answerCount")
    intAdapter.toJson(writer, value.answeredCount)
    writer.name("beatRate")
    stringAdapter.toJson(writer, value.beatRate)
    writer.name("rightRate")
    stringAdapter.toJson(writer, value.rightRate)
    writer.name("time")
    stringAdapter.toJson(writer, value.time)
    writer.name("days")
    intAdapter.toJson(writer, value.days)
    writer.name("suggest")
    stringAdapter.toJson(writer, value.suggest)
    writer.name("ranking")
    intAdapter.toJson(writer, value.ranking)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReportModel)"
}
