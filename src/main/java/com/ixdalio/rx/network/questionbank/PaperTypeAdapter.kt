/*
 * Moshi adapter that maps PaperType to and from its string value. Any string other than Past's or
 * Mock's reads as PaperType.All, and any other type writes All's value.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PaperTypeAdapter {
    @FromJson
    fun fromJson(value: String): PaperType {
        return when (value) {
            PaperType.Past.value -> PaperType.Past
            PaperType.Mock.value -> PaperType.Mock
            else -> PaperType.All
        }
    }

    @ToJson
    fun toJson(value: PaperType): String {
        return when (value) {
            PaperType.Past -> PaperType.Past.value
            PaperType.Mock -> PaperType.Mock.value
            else -> PaperType.All.value
        }
    }
}
