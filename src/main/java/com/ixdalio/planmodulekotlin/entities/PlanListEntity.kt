/*
 * Carries one plan list entry, including through the Intent to the detail page as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order and types, or every
 * later field reads the wrong bytes.
 */
package com.ixdalio.planmodulekotlin.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * 培训计划列表项，Gson 按 plan_list 的字段名填充，经 Intent 传给计划详情.
 */
data class PlanListEntity(
        var id: String?,
        var name: String?,
        var image_url: String?,
        var end_at: String?,
        // 0 待激活, 1 学习中
        var status: Int,
        var assess_value: Double,
        var plan_finish_progress: String?,
        // "0" 未完成
        var assess_status: String?
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: four strings, an int, a double, then two
     * strings.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readString(), p.readString(),
            p.readInt(), p.readDouble(), p.readString(), p.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(image_url)
        dest.writeString(end_at)
        dest.writeInt(status)
        dest.writeDouble(assess_value)
        dest.writeString(plan_finish_progress)
        dest.writeString(assess_status)
    }

    /**
     * 0 means the parcel carries no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PlanListEntity> {
        override fun createFromParcel(source: Parcel) = PlanListEntity(source)
        override fun newArray(size: Int) = arrayOfNulls<PlanListEntity>(size)
    }
}
