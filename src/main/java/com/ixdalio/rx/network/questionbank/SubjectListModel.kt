/*
 * A serializable subject with an id and a name, both defaulting to empty strings when absent.
 */
package com.ixdalio.rx.network.questionbank

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SubjectListModel(
    @Json(name = "id")
    val id: String = "",
    @Json(name = "name")
    val name: String = ""
) : Serializable
