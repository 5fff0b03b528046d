/*
 * A response whose data key holds a nullable QuestionModel list, added to BaseResp's own fields.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnalyzeResp(
    @Json(name = "data")
    val questionList: List<QuestionModel>? = ArrayList()
) : BaseResp()
