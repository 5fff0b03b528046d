/*
 * Holds one message as exchanged in JSON, mapping snake_case keys such as is_read and id onto
 * properties. Every property has a default, so a no-argument instance exists for the adapter to
 * copy parsed values onto.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageModel(
    @Json(name = "business_id")
    var businessId: String = "",

    @Json(name = "content")
    var content: String = "",

    @Json(name = "create_time")
    var createTime: String = "",

    @Json(name = "is_read")
    var isRead: Boolean = false,

    @Json(name = "id")
    var messageId: String = "",

    @Json(name = "source")
    var sourceType: String = "text",

    @Json(name = "title")
    var title: String = ""
) {
    override fun toString(): String {
        return "MessageModel(businessId=$businessId, content=$content, createTime=$createTime, isRead=$isRead, messageId=$messageId, sourceType=$sourceType, title=$title)"
    }
}
