/*
 * Receives the outcome of the course detail request and updates the course info screen to match.
 * Success stores the model on the activity and redraws it. Failure code 2 switches the screen to
 * its expired layout. Other failures and all errors show the message and close the activity. Every
 * path hides the loading overlay on the root layout.
 */
package com.ixdalio.rx.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixdalio.loading.hideLoading
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.course.CourseInfoModel
import com.ixdalio.rx.utils.ToastUtils

internal class CourseInfoResponseListener(val activity: TaoCourseInfoActivity) : Network.OnResponseModelListener<CourseInfoModel.CourseModel> {
    override fun onSuccess(response: CourseInfoModel.CourseModel?) {
        activity.course = response
        activity.updateView()
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
    }

    override fun onFailure(code: Int, message: String) {
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
        // With code 2 the activity stays open. The play icon and bottom bar are hidden, the
        // expiried_ll block is shown, and tapping that block opens the category screen.
        if (code == 2) {
            val playIv = activity.findViewById<ImageView>(R.id.play_iv)
            playIv.visibility = View.GONE
            val expiredLl = activity.findViewById<LinearLayout>(R.id.expiried_ll)
            expiredLl.visibility = View.VISIBLE
            val bottomLayout = activity.findViewById<ConstraintLayout>(R.id.bootom_layout)
            bottomLayout.visibility = View.GONE
            val expiredButton = activity.findViewById<LinearLayout>(R.id.expiried_ll)
            // The handler gets this listener only so that it can reach the activity.
            expiredButton.setOnClickListener (CourseCategoryClickListener(this))
        } else {
            ToastUtils.showToast(activity.context, message)
            activity.finish()
        }
    }

    override fun onError(message: String) {
        ToastUtils.showToast(activity.context, message)
        val root = activity.findViewById<RelativeLayout>(R.id.root)
        root.hideLoading()
        activity.finish()
    }
}
