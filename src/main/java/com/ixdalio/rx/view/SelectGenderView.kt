/*
 * Shows a single-choice dialog with the given index preselected. Tapping an item closes the dialog
 * and calls the listener only when the choice differs from the initial one.
 */
package com.ixdalio.rx.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** Single-choice dialog 男/女; gender 0 = male, 1 = female, else nothing checked. */
class SelectGenderView(private val activity: Activity, private val gender: Int, private val listener: OnGenderChangeListener) {

    interface OnGenderChangeListener {
        fun onMaleChecked()
        fun onFemaleChecked()
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("性别")
            .setSingleChoiceItems(arrayOf("男", "女"), gender) { dialog, which ->
                dialog.dismiss()
                if (which != gender) {
                    // Index 0 is 男 and calls onMaleChecked; index 1 calls onFemaleChecked.
                    if (which == 0) listener.onMaleChecked() else listener.onFemaleChecked()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
