/*
 * Holds a user's avatar URL, which may be null, and nickname, both defaulting to empty strings.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserModel(
  @Json(name = "avatarUrl") val avatarUrl: String? = "",
  @Json(name = "nickName") val nickName: String = ""
)
