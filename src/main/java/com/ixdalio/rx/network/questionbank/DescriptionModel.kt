/*
 * Serializable pair of strings, name and desc, both defaulting to empty and mapped to same-named
 * JSON keys.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class DescriptionModel(
  /**题干名称*/
  @Json(name = "name")
  val name: String = "",
  /**题干描述*/
  @Json(name = "desc")
  val desc: String = ""
): Serializable
