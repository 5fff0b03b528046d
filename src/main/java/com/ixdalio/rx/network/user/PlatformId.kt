/*
 * Holds an area string and an integer id. Gson reads them from JSON, and the class is Parcelable
 * so it can be passed between Android components.
 */
package com.ixdalio.rx.network.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlatformId() : Parcelable {
    @SerializedName("area")
    var area = ""

    @SerializedName("id")
    var id = 0

    /**
     * Reads the fields in the same order that writeToParcel writes them. A null area string
     * becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        area = parcel.readString() ?: ""
        id = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(area)
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlatformId> {
        override fun createFromParcel(parcel: Parcel): PlatformId {
            return PlatformId(parcel)
        }

        override fun newArray(size: Int): Array<PlatformId?> {
            return arrayOfNulls(size)
        }
    }
}
