/*
 * Handles the outcome of the study status request. Only failure acts; success and error do
 * nothing. On failure it sets limitPlay on the activity, pauses the video, and shows a notice that
 * cannot be cancelled, whose button finishes the activity.
 */
package com.ixdalio.rx.activity

import androidx.appcompat.app.AlertDialog

import com.ixdalio.mediakit.ui.widget.CourseVideoView
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network

internal class StudyStatusResponseListener(val activity: TaoCourseInfoActivity, private val studyTime: Int) : Network.OnResponseBaseListener {
    override fun onSuccess() {

    }

    override fun onFailure(code: Int, message: String) {
        activity.limitPlay = true
        activity.findViewById<CourseVideoView>(R.id.video_view).pausePlay(true)
        AlertDialog.Builder(activity)
            .setTitle(R.string.tips)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.got_it, FinishOnClickListener(this))
            .show()
    }

    override fun onError(message: String) {

    }
}
