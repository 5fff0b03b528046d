/*
 * Holds a subject's id, name, category id and a brotherList of SubjectListModel entries, all
 * defaulting to empty values.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSubjectModel(
  @Json(name = "id") val id: String = "",
  @Json(name = "name") val name: String = "",
  @Json(name = "categoryId") val categoryId: String = "",
  @Json(name = "brotherList") val brotherList: List<SubjectListModel> = arrayListOf()
)
