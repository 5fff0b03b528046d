/*
 * Describes one exam paper entry, mapping JSON keys such as "examId" and "totalQuestionNumbers"
 * onto the shorter properties id and count.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Every property has a default, so a no-argument constructor exists, which the adapter relies on;
 * Serializable lets instances pass through Java serialization.
 */
@JsonClass(generateAdapter = true)
data class PaperListModel(
        @Json(name = "courseId") val courseId: String = "",
        @Json(name = "courseLogoUrl") val courseLogoUrl: String = "",
        @Json(name = "courseName") val courseName: String = "",
        @Json(name = "examId") val id: String = "",
        @Json(name = "examName") val name: String = "",
        /**
         *上次操作考试记录id
         */
        @Json(name = "lastExamRecordId") val lastExamRecordId: String = "",

        @Json(name = "totalQuestionNumbers") val count: String = "",
        @Json(name = "examDuration") val duration: String = "",
        @Json(name = "userExamStatus") val status: PaperStatus = PaperStatus.None
) : Serializable
