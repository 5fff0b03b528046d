/*
 * Error callback that shows the message as a long toast and ignores the numeric code.
 */
package com.ixdalio.rx.activity

import android.widget.Toast

internal class ToastErrorHandler(private val activity: TaoCourseInfoActivity) : (Int, String) -> Unit {
    override fun invoke(p1: Int, p2: String) {
        Toast.makeText(activity, p2, Toast.LENGTH_LONG).show()
    }
}
