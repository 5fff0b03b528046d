package com.ixdalio.rx.network.course

import com.google.gson.annotations.SerializedName

/**
 * 推荐课程 数据
 */
data class RecommendCourse(
    @SerializedName("id")
    var id: String?,

    @SerializedName("name")
    var name: String?,

    /**
     * 课程图片
     */
    @SerializedName("image_url")
    var imageUrl: String?,

    /**
     * 播放量
     */
    @SerializedName("plays")
    var viewCount: Int?,

    /**
     * 价格
     */
    @SerializedName("current_price")
    var currentPrice: Double?
)
