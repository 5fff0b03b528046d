/*
 * A response body that wraps a single message under "info", which falls back to MessageModel()
 * when absent.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageInfoResp(
  @Json(name = "info")
  val info: MessageModel = MessageModel()
) : BaseResp()
