package com.ixdalio.rx.network

import com.google.gson.annotations.SerializedName

/**
 * Gson envelope of the `load` APIs: status 0 is success, message is shown otherwise.
 */
open class BaseModel {
    @SerializedName("status")
    var status: Int = -1

    @SerializedName("message")
    var message: String = ""
}
