/*
 * Response body for the list call: the BaseResp fields plus the nested data object that holds the
 * applications.
 */
package com.ixdalio.rx.network.apply

import com.ixdalio.rx.network.BaseResp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MyApplyModelDataWrapper(@Json(name = "data") var myApplyModelWrapper: MyApplyModelWrapper) :
        BaseResp()
