/*
 * Response body whose "data" array becomes subjectCategory, defaulting to an empty ArrayList,
 * alongside BaseResp's status and message.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubjectCategoryResp(
    @Json(name = "data") val subjectCategory: List<CategoryListModel> = arrayListOf()
) :
    BaseResp()
