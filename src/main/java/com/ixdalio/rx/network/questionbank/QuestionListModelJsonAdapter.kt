/*
 * Converts QuestionListModel to and from JSON objects with the keys type, totalNumbers and
 * questions, passing each value to a Moshi adapter for its type. Reading matches each key against
 * a fixed option table and keeps the decoded values in local variables. Missing keys then fall
 * back to the values of a default-constructed QuestionListModel. Writing always emits all three
 * keys in the same order.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class QuestionListModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<QuestionListModel>() {
  /**
   * The order of these names sets the indices that selectName returns, so it must match the 0, 1
   * and 2 branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "totalNumbers",
      "questions")

  private val questionTypeAdapter: JsonAdapter<QuestionType> =
      moshi.adapter(QuestionType::class.java, emptySet(), "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "totalNumbers")

  private val listOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionModel::class.java),
      emptySet(), "questions")

  override fun fromJson(reader: JsonReader): QuestionListModel {
    var type: QuestionType? = null
    var totalNumbers: Int? = null
    var questions: List<QuestionModel>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known key, or -1 for any other key, which is then skipped
      // with its value.
      when (reader.selectName(options)) {
        // An explicit JSON null throws rather than falling back to the default; only a key that is
        // absent gets the default.
        0 -> type = questionTypeAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        1 -> totalNumbers = intAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'totalNumbers' was null at ${reader.path}")
        2 -> questions = listOfQuestionModelAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'questions' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"type": …, "questions": []} with no totalNumbers keeps the decoded type and
    // list and takes totalNumbers from QuestionListModel().
    return QuestionListModel().copy(
        type = type ?: QuestionListModel().type,
        totalNumbers = totalNumbers ?: QuestionListModel().totalNumbers,
        questions = questions ?: QuestionListModel().questions
    )
  }

  override fun toJson(writer: JsonWriter, value: QuestionListModel?) {
    // A null model is rejected here, so callers that write nullable values need the nullSafe()
    // wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    questionTypeAdapter.toJson(writer, value.type)
    writer.name("totalNumbers")
    intAdapter.toJson(writer, value.totalNumbers)
    writer.name("questions")
    listOfQuestionModelAdapter.toJson(writer, value.questions)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("QuestionListModel").append(')') }
}
