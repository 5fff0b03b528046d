/*
 * Reads and writes UserSubjectResp as a JSON object with the keys "data", "message" and "status",
 * using a separate Moshi adapter from the supplied Moshi instance for each value. fromJson
 * collects each recognised value into a nullable local and skips unknown keys. It then builds the
 * result from a default UserSubjectResp, so absent keys keep their defaults. message and status
 * are not constructor parameters, so they are set on the copy after it is made. toJson writes all
 * three keys in the same order every time.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserSubjectRespJsonAdapter(moshi: Moshi) : JsonAdapter<UserSubjectResp>() {

    /**
     * The position of each name here is the index that selectName returns below, so reordering
     * these names means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("data",
            "message", "status")

    private val userSubjectModelAdapter: JsonAdapter<UserSubjectModel> =
        moshi.adapter(UserSubjectModel::class.java, emptySet(),
            "userSubjectModel")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")


    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "status")


    override fun fromJson(reader: JsonReader): UserSubjectResp {
        var userSubjectModel: UserSubjectModel? = null
        var message: String? = null
        var status: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key given twice overwrites the earlier value, so the last one wins; a JSON null
            // for a known key throws instead of falling back to the default.
            when (reader.selectName(options)) {
                0 ->
                    userSubjectModel = userSubjectModelAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'userSubjectModel' was null at "
                            + reader.path)
                1 ->
                    message = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'message' was null at "
                            + reader.path)
                2 ->
                    status = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'status' was null at "
                            + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = UserSubjectResp()
        // Example: {"status":1} keeps the model and message of a fresh UserSubjectResp and only
        // sets status to 1.
        return result.copy(userSubjectModel ?: result.userSubjectModel).apply {
            this.message = message ?: this.message
            this.status = status ?: this.status
        }
    }


    override fun toJson(writer: JsonWriter, value: UserSubjectResp?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        userSubjectModelAdapter.toJson(writer, value.userSubjectModel)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.endObject()
    }


    override fun toString(): String {
        return "GeneratedJsonAdapter(UserSubjectResp)"
    }
}
