/*
 * Dialog button handler that dismisses the dialog and then asks the activity to start taking a
 * photo at the stored progress value.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal class TakePhotoOnClickListener(
        private val info: FaceVerifyPositionInfo,
        private val activity: TaoCourseInfoActivity,
        private val progress: Int,
        private val relaunch: Boolean
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startTakePhoto(this.progress)
    }

}
