/*
 * Course chapter with video, slides and learning progress. It exposes the slides as JSON and the
 * video address percent-encoded, with `:` and `/` kept readable.
 */
package com.ixdalio.planmodulekotlin.entities

import com.ixdalio.qx.download.entity.DownloadItem
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

data class Chapter(
        //章节id
        var id: String,
        //编号
        var sequence: String,
        //标题
        var title: String,
        //时长
        var duration: String,
        //视频
        var video: String,
        //课件
        private var ppt: ArrayList<Ppt>?,
        //学习进度
        var study_progress: StudyProgress,
        var downloadItem: DownloadItem? = null
) {
    val ppts: String
        get() = if (ppt != null) {
            Gson().toJson(ppt)
        } else ""

    val videoUrl: String
        get() {
            var encodeurl = video
            try {
                encodeurl = URLEncoder.encode(video, "utf-8")
                // `URLEncoder` turns spaces into `+`, so "a b/c.mp4" ends up as "a%20b/c.mp4".
                // Real plus signs are already encoded as %2B and stay unchanged.
                encodeurl = encodeurl.replace("\\+".toRegex(), "%20")
                encodeurl = encodeurl.replace("%3A".toRegex(), ":")
                encodeurl = encodeurl.replace("%2F".toRegex(), "/")

            } catch (e: UnsupportedEncodingException) {
                // If encoding fails, the raw `video` string is returned.
                e.printStackTrace()
            }

            return encodeurl
        }


    data class Ppt(
            //时间
            var time: String,
            //ppt url
            var pic: String
    )

    data class StudyProgress(
            var id: String,
            var status: String?,
            //当前学习到的视频位置
            var location: Float?
    )
}
