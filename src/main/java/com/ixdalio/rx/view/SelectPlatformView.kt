/*
 * Builds a single-choice dialog from the platform list, showing each name with null as empty and
 * preselecting the entry whose id equals curId. Picking another entry closes the dialog and
 * reports that entry's name and id.
 */
package com.ixdalio.rx.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixdalio.rx.network.user.UserModel

/** Single-choice dialog of the user's platforms; the current one is checked. */
class SelectPlatformView(
    private val activity: Activity,
    private val curId: String?,
    private val list: MutableList<UserModel.PlatformIdsModel>?,
    private val listener: OnPlatformChangeListener
) {

    interface OnPlatformChangeListener {
        fun onPlatformChange(platformName: String?, platformId: String?)
    }

    fun show() {
        // A null list shows no dialog at all.
        val platforms = list ?: return
        val names = platforms.map { it.platformName ?: "" }.toTypedArray()
        // When no id matches, this gives -1, so nothing is checked and any pick counts as a
        // change.
        val checked = platforms.indexOfFirst { it.platformId == curId }
        AlertDialog.Builder(activity)
            .setTitle("切换平台")
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                if (which != checked) listener.onPlatformChange(platforms[which].platformName, platforms[which].platformId)
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
