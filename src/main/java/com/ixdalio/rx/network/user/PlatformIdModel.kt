/*
 * A Gson response wrapper whose data field holds a list of PlatformId entries.
 */
package com.ixdalio.rx.network.user

import com.ixdalio.rx.network.BaseModel
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class PlatformIdModel : BaseModel() {
    @SerializedName("data")
    var data = ArrayList<PlatformId>()
}
