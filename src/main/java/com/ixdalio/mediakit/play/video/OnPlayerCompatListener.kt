/*
 * Defines the callbacks a player view receives: touches forwarded from the video surface, and
 * playback events given as one of the codes below.
 */
package com.ixdalio.mediakit.play.video

import android.view.MotionEvent

interface OnPlayerCompatListener {

    fun onTouchEvent(event: MotionEvent): Boolean

    /**
     * Only the progress event fills progress and duration; the Tx implementation passes them in
     * whole seconds.
     */
    fun onPlayEvent(event: Int, progress: Int = 0, duration: Int = 0)

    companion object {
        /** 视频准备就绪 */
        const val PLAY_EVENT_PLAY_PREPARED = 1

        /**  视频开始播放 */
        const val PLAY_EVENT_PLAY_BEGIN = 2

        /**  视频播放第一帧 */
        const val PLAY_EVENT_PLAY_FIRST_FRAME = 3

        /** 视频播放进度 */
        const val PLAY_EVENT_PLAY_PROGRESS = 4

        /** 视频播放结束 */
        const val PLAY_EVENT_PLAY_END = 5

        /** 视频播放loading */
        const val PLAY_EVENT_PLAY_LOADING = 6

        /** 视频播放loading结束 */
        const val PLAY_EVENT_PLAY_LOADING_END = 7

        /** 网络连接断开 */
        const val PLAY_EVENT_NET_DISCONNECT = 8

        /** 文件不存在 */
        const val PLAY_EVENT_FILE_NOT_FOUND = 9
    }
}
