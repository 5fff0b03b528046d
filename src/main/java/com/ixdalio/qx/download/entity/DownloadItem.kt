package com.ixdalio.qx.download.entity

/**
 * 一个下载任务。status：0 未下载，1 等待下载，2 下载中，3 已下载，-1 下载失败。
 * type 为计划名或 "document"，group_title 为课程名或资料分类。
 */
class DownloadItem {
    var status: Int? = 0
    var title: String? = null
    var type: String? = null
    var group_title: String? = null
    var img: String? = null
    var download_url: String? = null
    var pland_id: String? = null
    var course_id: String? = null
    var chapter_id: String? = null
    var section_id: String? = null
    // 本地文件路径
    var location: String? = null
    var download_size: Long = 0
    var total_size: Long = 0
}
