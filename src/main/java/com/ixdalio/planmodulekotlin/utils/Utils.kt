/*
 * Shows and hides one shared, non-cancelable loading dialog. FragmentDialog builds the dialog from
 * R.layout.load_dialog. The companion keeps a single instance for the whole process, and
 * toggleProgressDialog flips it on or off for whichever Activity is passed in. Each call therefore
 * alternates state, so callers must pair their show and hide calls.
 */
package com.ixdalio.planmodulekotlin.utils

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle

import com.ixdalio.planmodulekotlin.R

class Utils {
    /**
     * 不可取消的加载框
     */
    class FragmentDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = android.app.Dialog(activity, R.style.dialog)
            dialog.setContentView(R.layout.load_dialog)
            dialog.setCancelable(false)
            return dialog
        }

        override fun show(manager: FragmentManager, tag: String?) {
            // Showing after the host has saved its state throws IllegalStateException. Here it is
            // only logged, so the dialog simply does not appear.
            try {
                super.show(manager, tag)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

        companion object {
            @JvmStatic
            fun newInstance(): FragmentDialog {
                return FragmentDialog()
            }
        }
    }

    /**
     * 切换加载框的显示状态
     */
    companion object{
        /**
         * One instance is created at class load and reused across all activities, so only one
         * loading dialog can exist at a time.
         */
        private var dialogFragment: FragmentDialog = FragmentDialog.newInstance()
        fun toggleProgressDialog(context: Activity) {
            // A destroyed activity's fragment manager cannot host the dialog, so the call is
            // ignored without changing state.
            if (context.isDestroyed) {
                return
            }
            // An added or visible dialog makes this call the "off" half of the toggle.
            if (dialogFragment.isAdded || (dialogFragment.dialog != null && dialogFragment.dialog!!.isShowing)) {
                dialogFragment.dismiss()
                return
            }
            dialogFragment.show(context.fragmentManager, "dialog")
            // Committing the transaction immediately makes isAdded true, so a quick second toggle
            // sees the dialog as shown and dismisses it.
            context.fragmentManager.executePendingTransactions()
        }
    }
}
