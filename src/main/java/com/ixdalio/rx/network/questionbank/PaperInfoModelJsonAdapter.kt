/*
 * Reads and writes PaperInfoModel with Moshi. It maps each JSON key onto a constructor property
 * whose name differs from the key. fromJson records, for every property, both its value and
 * whether its key appeared at all. A PaperInfoModel built with no arguments then supplies the
 * value of each absent key through copy. toJson writes all eight keys in a fixed order straight
 * from the raw nullable fields.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PaperInfoModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaperInfoModel>() {
  /**
   * Indexes 0 to 7 follow this order and must stay aligned with the when branches. For example,
   * "lastQuestionNo" is index 4 and fills _lastQuestionNumber.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("recordId", "totalSize",
      "pageOffset",
      "lastQuestionId", "lastQuestionNo", "duration", "remainingTime", "list")

  /**
   * One adapter is shared by the three string fields, recordId, lastQuestionId and lastQuestionNo.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "_recordId")

  /**
   * javaObjectType requests the boxed Integer type, so a JSON null reads as null for the four
   * numeric fields.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "_totalSize")

  /**
   * Each list element is parsed by whatever QuestionModel adapter the given Moshi instance
   * provides.
   */
  private val nullableListOfQuestionModelAdapter: JsonAdapter<List<QuestionModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QuestionModel::class.java),
          emptySet(), "_list")

  override fun fromJson(reader: JsonReader): PaperInfoModel {
    var _recordId: String? = null
    var _totalSize: Int? = null
    var _pageOffset: Int? = null
    var _lastQuestionId: String? = null
    var _lastQuestionNumber: String? = null
    var _examDuration: Int? = null
    var _examRemainingTime: Int? = null
    var _list: List<QuestionModel>? = null
    reader.beginObject()
    // Every property is nullable, so a null value cannot signal a missing key. For example,
    // {"totalSize":null} keeps _totalSize null, while a missing "lastQuestionNo" keeps the default
    // "1".
    var _recordId_isSet = false
    var _totalSize_isSet = false
    var _pageOffset_isSet = false
    var _lastQuestionId_isSet = false
    var _lastQuestionNumber_isSet = false
    var _examDuration_isSet = false
    var _examRemainingTime_isSet = false
    var _list_isSet = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          _recordId = nullableStringAdapter.fromJson(reader)
          _recordId_isSet = true
        }
        1 -> {
          _totalSize = nullableIntAdapter.fromJson(reader)
          _totalSize_isSet = true
        }
        2 -> {
          _pageOffset = nullableIntAdapter.fromJson(reader)
          _pageOffset_isSet = true
        }
        3 -> {
          _lastQuestionId = nullableStringAdapter.fromJson(reader)
          _lastQuestionId_isSet = true
        }
        4 -> {
          _lastQuestionNumber = nullableStringAdapter.fromJson(reader)
          _lastQuestionNumber_isSet = true
        }
        5 -> {
          _examDuration = nullableIntAdapter.fromJson(reader)
          _examDuration_isSet = true
        }
        6 -> {
          _examRemainingTime = nullableIntAdapter.fromJson(reader)
          _examRemainingTime_isSet = true
        }
        7 -> {
          _list = nullableListOfQuestionModelAdapter.fromJson(reader)
          _list_isSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name and value are both consumed, so the reader stays positioned for the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The no-argument constructor supplies the defaults, such as "" for the IDs, 0 for the numbers
    // and an empty list.
    val _result = PaperInfoModel()
    return _result.copy(
        _recordId = if (_recordId_isSet) _recordId else _result._recordId,
        _totalSize = if (_totalSize_isSet) _totalSize else _result._totalSize,
        _pageOffset = if (_pageOffset_isSet) _pageOffset else _result._pageOffset,
        _lastQuestionId = if (_lastQuestionId_isSet) _lastQuestionId else _result._lastQuestionId,
        _lastQuestionNumber = if (_lastQuestionNumber_isSet) _lastQuestionNumber else _result._lastQuestionNumber,
        _examDuration = if (_examDuration_isSet) _examDuration else _result._examDuration,
        _examRemainingTime = if (_examRemainingTime_isSet) _examRemainingTime else _result._examRemainingTime,
        _list = if (_list_isSet) _list else _result._list
    )
  }

  override fun toJson(writer: JsonWriter, value: PaperInfoModel?) {
    if (value == null) {
      // A null model is rejected here, because null can only be written through a nullSafe
      // wrapper.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recordId")
    nullableStringAdapter.toJson(writer, value._recordId)
    writer.name("totalSize")
    nullableIntAdapter.toJson(writer, value._totalSize)
    writer.name("pageOffset")
    nullableIntAdapter.toJson(writer, value._pageOffset)
    writer.name("lastQuestionId")
    nullableStringAdapter.toJson(writer, value._lastQuestionId)
    writer.name("lastQuestionNo")
    nullableStringAdapter.toJson(writer, value._lastQuestionNumber)
    writer.name("duration")
    nullableIntAdapter.toJson(writer, value._examDuration)
    writer.name("remainingTime")
    nullableIntAdapter.toJson(writer, value._examRemainingTime)
    writer.name("list")
    nullableListOfQuestionModelAdapter.toJson(writer, value._list)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PaperInfoModel)"
}
