/*
 * Parcelable set of arguments for a plan order, carried as an intent extra and as a fragment
 * argument. isPlanArgValid checks the plan case, and isPlanCourseArgValid adds the course fields
 * on top of it. showPrice plays no part in either check.
 */
package com.ixdalio.rx.payment.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 计划下单的参数: 激活计划只需计划信息, 购买计划中的课程还需课程信息.
 */
class PlanOrderConfiguration() : Parcelable {
    var image: String? = null
    var planId: String? = null
    var planName: String? = null
    var loginName: String? = null
    var courseId: String? = null
    var courseName: String? = null
    var showPrice = false
    var showAlipay = false
    var showActivateCard = false

    /** 计划、登录名齐全, 且至少有一种支付方式. */
    fun isPlanArgValid(): Boolean =
        !planId.isNullOrEmpty() && !planName.isNullOrEmpty() && !loginName.isNullOrEmpty() &&
                (showAlipay || showActivateCard)

    /**
     * Example: with plan id, plan name and login name set and showAlipay true, but an empty
     * courseName, this returns false while isPlanArgValid returns true.
     */
    fun isPlanCourseArgValid(): Boolean =
        isPlanArgValid() && !courseId.isNullOrEmpty() && !courseName.isNullOrEmpty()

    /**
     * Reads the fields in exactly the order writeToParcel writes them: six strings, then three
     * bytes, where any non-zero byte means true.
     */
    constructor(parcel: Parcel) : this() {
        image = parcel.readString()
        planId = parcel.readString()
        planName = parcel.readString()
        loginName = parcel.readString()
        courseId = parcel.readString()
        courseName = parcel.readString()
        showPrice = parcel.readByte() != 0.toByte()
        showAlipay = parcel.readByte() != 0.toByte()
        showActivateCard = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(planId)
        parcel.writeString(planName)
        parcel.writeString(loginName)
        parcel.writeString(courseId)
        parcel.writeString(courseName)
        parcel.writeByte(if (showPrice) 1 else 0)
        parcel.writeByte(if (showAlipay) 1 else 0)
        parcel.writeByte(if (showActivateCard) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Named CREATOR so that Java sees the companion as the static CREATOR field Android uses to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<PlanOrderConfiguration> {
        override fun createFromParcel(parcel: Parcel) = PlanOrderConfiguration(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PlanOrderConfiguration>(size)
    }
}
