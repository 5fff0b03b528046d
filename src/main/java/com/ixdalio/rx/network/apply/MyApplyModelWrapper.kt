/*
 * Holds the list of MyApplyModel entries found under the JSON key rows.
 */
package com.ixdalio.rx.network.apply

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyApplyModelWrapper(@Json(name = "rows")
    var myApplyments: List<MyApplyModel>)
