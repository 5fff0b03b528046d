package com.ixdalio.planmodulekotlin.activity

/**
 * Network plan video info.
 */
data class PlanVideo(
    val title: String = "",
    val planId: String = "",
    val courseId: String = "",
    val chapterId: String = "",
    val path: String = "", // 视频播放地址
    val keynoteJson: String = "", // 讲义Json数据
    val progress: Int = 0, // 上次播放的进度
    val isFirst: Boolean = false // 是否第一次播放
)
