/*
 * Handles the response to the photo check request. Success marks the activity as checked and
 * passes the course, section, progress, package and study IDs to FaceKit. Failure and error show
 * the message as a long toast.
 */
package com.ixdalio.rx.activity

import android.widget.Toast

import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseInfoModel

internal class TakePhotoResponseListener(
        private val course: CourseInfoModel.CourseModel,
        private val activity: TaoCourseInfoActivity,
        private val progress: Int
) : Network.OnResponseBaseListener {
    override fun onSuccess() {
        activity.hasChecked = true
        FaceKit.courseVideoPlayingVerify(activity, activity.courseId, activity.currentSectionId, progress, activity.packageId, course.studyId ?: "")
    }

    override fun onFailure(code: Int, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        // Failure code 2 also calls clearProcessPlayAgain on the activity.
        if (code == 2) {
            activity.clearProcessPlayAgain()
        }

    }

    override fun onError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

}
