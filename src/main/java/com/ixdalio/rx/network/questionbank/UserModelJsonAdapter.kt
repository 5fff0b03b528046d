/*
 * Converts UserModel to and from JSON through Moshi. fromJson treats the two fields differently:
 * avatarUrl accepts an explicit JSON null, but a null nickName throws. Absent keys take the values
 * of a default UserModel. toJson always writes both keys and rejects a null model.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("avatarUrl", "nickName")

  /**
   * The nullable string adapter lets a JSON null reach avatarUrl without an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "avatarUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "nickName")

  override fun fromJson(reader: JsonReader): UserModel {
    var avatarUrl: String? = null
    // Because null is a valid avatarUrl, this flag records whether the key appeared at all.
    var avatarUrlSet: Boolean = false
    var nickName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          avatarUrl = nullableStringAdapter.fromJson(reader)
          avatarUrlSet = true
        }
        1 -> {
          // nickName cannot be null, so an explicit null throws instead of falling back to the
          // default.
          nickName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'nickName' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With {"avatarUrl":null} the result keeps a null avatarUrl, and with no avatarUrl key it gets
    // the default empty string.
    return UserModel().copy(
        avatarUrl = if (avatarUrlSet) avatarUrl else UserModel().avatarUrl,
        nickName = nickName ?: UserModel().nickName)
  }

  /**
   * A null model throws unless the adapter is wrapped with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: UserModel?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("avatarUrl")
    nullableStringAdapter.toJson(writer, value.avatarUrl)
    writer.name("nickName")
    stringAdapter.toJson(writer, value.nickName)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(UserModel)"
}
