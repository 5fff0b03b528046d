/*
 * Singleton dialog button handler that dismisses the dialog and ignores a null one.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal object UndoneDismissListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
