/*
 * A response body that carries a "list" of messages, empty by default, plus the fields of
 * BaseResp.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageListResp(
  @Json(name = "list")
  val list: List<MessageModel> = mutableListOf()
) : BaseResp()
