/*
 * Stateless singleton dialog button handler that only dismisses the clicked dialog.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal object CannotPlayTipsDismissListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
