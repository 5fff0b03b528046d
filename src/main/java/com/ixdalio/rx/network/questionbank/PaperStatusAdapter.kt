/*
 * Moshi adapter that maps PaperStatus to and from its string value. Reading a string that matches
 * neither Answered nor Unanswered gives PaperStatus.None instead of failing, and writing any other
 * status emits None's value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PaperStatusAdapter {
    @FromJson
    fun fromJson(value: String): PaperStatus {
        return when (value) {
            PaperStatus.Answered.value -> PaperStatus.Answered
            PaperStatus.Unanswered.value -> PaperStatus.Unanswered
            else -> PaperStatus.None
        }
    }

    @ToJson
    fun toJson(value: PaperStatus): String {
        return when (value) {
            PaperStatus.Answered -> PaperStatus.Answered.value
            PaperStatus.Unanswered -> PaperStatus.Unanswered.value
            else -> PaperStatus.None.value
        }
    }
}
