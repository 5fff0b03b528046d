/*
 * Converts ExamAnalysisType to and from its string value for Moshi; only Wrong's exact value maps
 * to Wrong, and every other string or constant maps to All.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ExamAnalysisTypeAdapter {

    @FromJson
    fun fromJson(value: String): ExamAnalysisType {
        return if (value == ExamAnalysisType.Wrong.value) ExamAnalysisType.Wrong else ExamAnalysisType.All
    }

    @ToJson
    fun toJson(value: ExamAnalysisType): String {
        return when (value) {
            ExamAnalysisType.Wrong -> ExamAnalysisType.Wrong.value
            else -> ExamAnalysisType.All.value
        }
    }
}
