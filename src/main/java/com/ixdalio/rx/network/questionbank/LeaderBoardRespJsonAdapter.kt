/*
 * Converts a LeaderBoardResp to and from a JSON object whose data array holds the leaderboard
 * entries, alongside message and status. Reading skips unknown keys and rejects any recognised key
 * given as JSON null. Keys that are absent fall back to the default LeaderBoardResp.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LeaderBoardRespJsonAdapter(moshi: Moshi) : JsonAdapter<LeaderBoardResp>() {

  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  /**
   * Requested as MutableList so the decoded list matches the type of the leaderboard property;
   * each element is decoded by Moshi's adapter for LeaderboardModel.
   */
  private val listOfLeaderboardModelAdapter: JsonAdapter<MutableList<LeaderboardModel>> =
      moshi.adapter<MutableList<LeaderboardModel>>(Types.newParameterizedType(MutableList::class.java, LeaderboardModel::class.java), emptySet(), "leaderboard")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "status")

  override fun fromJson(reader: JsonReader): LeaderBoardResp {
    var leaderboard: MutableList<LeaderboardModel>? = null
    var message: String? = null
    var status: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
          0 -> leaderboard = listOfLeaderboardModelAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'leaderboard' was null at ${reader.path}")
          1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
          2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = LeaderBoardResp()
    // Only leaderboard is a constructor parameter, so copy replaces just that, and message and
    // status are then set on the copy. For example, JSON without status keeps whatever status a
    // fresh LeaderBoardResp starts with.
    return result.copy(leaderboard = leaderboard ?: result.leaderboard).apply {
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  /**
   * Writes data, message and status in that order even when the list is empty; passing null throws
   * NullPointerException.
   */
  override fun toJson(writer: JsonWriter, value: LeaderBoardResp?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfLeaderboardModelAdapter.toJson(writer, value.leaderboard)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String {
    return "GeneratedJsonAdapter(LeaderBoardResp)"
  }
}
