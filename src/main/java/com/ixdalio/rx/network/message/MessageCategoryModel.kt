/*
 * Moshi model for one message category; each field has a default, so missing JSON keys give empty
 * strings, a zero unread count or the type notification_msg.
 */
package com.ixdalio.rx.network.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageCategoryModel(
        @Json(name = "title") val showTitle: String = "",//消息分类名称
        @Json(name = "image_url") val iconResId: String = "",//图片url
        @Json(name = "content") val content: String = ""/*最新消息*/,
        @Json(name = "create_time") val createTime: String = "",/*最新消息时间*/
        @Json(name = "new_count") val newCount: Int = 0,//未读消息条数
        @Json(name = "name") val type: String = "notification_msg"//消息分类标识
)
