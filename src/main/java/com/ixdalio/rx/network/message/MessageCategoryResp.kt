/*
 * A response body with a "list" of category models, which is empty by default, plus the fields of
 * BaseResp.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MessageCategoryResp(
  @Json(name = "list")
  val list: List<MessageCategoryModel> = mutableListOf()
) : BaseResp()
