package com.ixdalio.rx.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * status -1 and an empty message stay in place when the JSON leaves out those fields.
 */
@JsonClass(generateAdapter = true)
open class BaseResp {
    @Json(name = "status")
    var status: Int = -1

    @Json(name = "message")
    var message: String = ""

    /** status and message under the names ApiQuestionBank reads; the wire keeps status/message. */
    val code: Int get() = status
    val msg: String get() = message
}
