/*
 * Converts AdsResp to and from a JSON object with the keys "data", "message" and "status", where
 * "data" holds the ads list. fromJson collects each field into a local nullable, skips unknown
 * keys, then builds the result on top of a default AdsResp. A key that is absent keeps that
 * default, while a key that is present with a JSON null throws JsonDataException. toJson writes
 * all three keys in a fixed order and rejects a null AdsResp.
 */
package com.ixdalio.rx.network.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AdsRespJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdsResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status")

  private val listOfAdModelAdapter: JsonAdapter<List<AdModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AdModel::class.java), emptySet(),
      "ads")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "status")

  override fun fromJson(reader: JsonReader): AdsResp {
    reader.beginObject()
    var ads: List<AdModel>? = null
    var message: String? = null
    var status: Int? = null
    while (reader.hasNext()) {
      // selectName gives the key's index in options (0 for data, 1 for message, 2 for status), or
      // -1 for any other key, whose name and value are then skipped.
      when (reader.selectName(options)) {
        0 -> ads = listOfAdModelAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'ads' was null at ${reader.path}")
        1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'message' was null at ${reader.path}")
        2 -> status = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at ${reader.path}")
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from AdsResp() gives defaults for absent keys: for example, JSON with only
    // "status": 3 yields the default ads and message with status 3. ads is set through copy, while
    // message and status are assigned afterwards in apply.
    return AdsResp().copy(
        ads = ads ?: AdsResp().ads
    ).apply{
      this.message = message ?: this.message
      this.status = status ?: this.status
    }
  }

  override fun toJson(writer: JsonWriter, value: AdsResp?) {
    // Only non-null values are written; nullable callers need the nullSafe wrapper that the
    // message names.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    listOfAdModelAdapter.toJson(writer, value.ads)
    writer.name("message")
    stringAdapter.toJson(writer, value.message)
    writer.name("status")
    intAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(AdsResp)"
}
