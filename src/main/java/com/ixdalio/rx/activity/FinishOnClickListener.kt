/*
 * Dialog button handler that finishes the activity held by the given study status listener.
 */
package com.ixdalio.rx.activity

import android.content.DialogInterface

internal class FinishOnClickListener(private val listener: StudyStatusResponseListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        listener.activity.finish()
    }
}
