/*
 * Converts between a JSON leaderboard entry and LeaderboardModel, mapping the JSON key
 * "rankingUserVo" to the model's user property. fromJson reads keys in any order and skips unknown
 * ones. It then overlays the values it read onto a LeaderboardModel built with no arguments, so
 * keys that are missing keep that instance's defaults.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LeaderboardModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LeaderboardModel>() {
  /**
   * The order of these names fixes the indexes that selectName returns, which the when branches in
   * fromJson match as 0, 1 and 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rankingUserVo", "score", "ranking")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter(UserModel::class.java, emptySet(), "user")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "score")

  override fun fromJson(reader: JsonReader): LeaderboardModel {
    var user: UserModel? = null
    var score: String? = null
    var ranking: String? = null
    reader.beginObject()
    // user may legitimately be null, so this flag tells an explicit null, which is kept, apart
    // from a missing key, which falls back to the default.
    var user_isSet = false
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user = nullableUserModelAdapter.fromJson(reader)
          user_isSet = true
        }
        // An explicit JSON null for score or ranking throws instead of falling back to the
        // default. Only an absent key yields the default.
        1 -> score = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'score' was null at ${reader.path}")
        2 -> ranking = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'ranking' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val _result = LeaderboardModel()
    return _result.copy(
        user = if (user_isSet) user else _result.user,
        score = score ?: _result.score,
        ranking = ranking ?: _result.ranking
    )
  }

  override fun toJson(writer: JsonWriter, value: LeaderboardModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rankingUserVo")
    nullableUserModelAdapter.toJson(writer, value.user)
    writer.name("score")
    stringAdapter.toJson(writer, value.score)
    writer.name("ranking")
    stringAdapter.toJson(writer, value.ranking)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(LeaderboardModel)"
}
