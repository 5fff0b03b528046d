/*
 * Carries the parameters for a liveness-check API request so they can be passed between Android
 * components as a Parcelable. writeToParcel writes the enum by its constant name and then each
 * field in declared order, and CREATOR.createFromParcel reads them back in exactly that order. The
 * two methods must be changed together, because any field added, removed or reordered on one side
 * shifts every later read.
 */
package com.ixdalio.rx.face

import android.os.Parcel
import android.os.Parcelable

/**
 * 活体检测API参数
 */
data class FaceRequestData(
    val apiType: FaceVerifyApiType = FaceVerifyApiType.None,
    val token: String = "",               // 认证token
    val courseId: String = "",            // 课程ID
    val sectionId: String = "",           // 课程小节ID
    val playPosition: Int = 0,            // 课程播放位置
    val realName: String = "",            // 姓名
    val idCard: String = "",              // 身份证号
    val packageId: String = "",           // 资源包ID
    val studyId: String = "",             // 资源包学习记录ID
    val type: String = "",                // 识别类型
    val examId: String = ""               // 认证记录ID
) : Parcelable {
    /**
     * Only playPosition goes as an int; apiType is stored as its name string and every other field
     * as a string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiType.name)
        parcel.writeString(token)
        parcel.writeString(courseId)
        parcel.writeString(sectionId)
        parcel.writeInt(playPosition)
        parcel.writeString(realName)
        parcel.writeString(idCard)
        parcel.writeString(packageId)
        parcel.writeString(studyId)
        parcel.writeString(type)
        parcel.writeString(examId)
    }

    /**
     * Returning 0 flags no file descriptors among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FaceRequestData> {
        override fun createFromParcel(parcel: Parcel): FaceRequestData {
            // Reads mirror the write order, so playPosition is the fifth value and is read with
            // readInt; valueOf throws IllegalArgumentException if the stored name matches no
            // FaceVerifyApiType constant.
            return FaceRequestData(
                apiType = FaceVerifyApiType.valueOf(parcel.readString()),
                token = parcel.readString(),
                courseId = parcel.readString(),
                sectionId = parcel.readString(),
                playPosition = parcel.readInt(),
                realName = parcel.readString(),
                idCard = parcel.readString(),
                packageId = parcel.readString(),
                studyId = parcel.readString(),
                type = parcel.readString(),
                examId = parcel.readString()
            )
        }

        /**
         * Supplies an array of the requested size, filled with nulls.
         */
        override fun newArray(size: Int): Array<FaceRequestData?> {
            return arrayOfNulls(size)
        }
    }
}
