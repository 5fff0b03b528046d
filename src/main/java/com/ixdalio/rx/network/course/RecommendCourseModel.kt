package com.ixdalio.rx.network.course

import com.google.gson.annotations.SerializedName

/**
 * 推荐课程模型
 * */
data class RecommendCourseModel(
    @SerializedName("name")
    var moduleName: String?,

    @SerializedName("list")
    var courseList: ArrayList<RecommendCourse>?
)
