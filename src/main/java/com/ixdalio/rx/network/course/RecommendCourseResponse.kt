package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel
import com.google.gson.annotations.SerializedName

/**
 * 推荐课程返回数据
 */
data class RecommendCourseResponse(
    @SerializedName("module")
    var module: RecommendCourseModel?
) : BaseModel()
