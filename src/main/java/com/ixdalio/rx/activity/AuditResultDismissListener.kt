/*
 * Stateless singleton dialog button handler that only dismisses the dialog it was clicked on.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal object AuditResultDismissListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        // 弹窗消失
        dialog.dismiss()
    }
}
