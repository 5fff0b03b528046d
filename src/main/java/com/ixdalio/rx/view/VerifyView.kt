package com.ixdalio.rx.view

import android.graphics.Bitmap

/** What VerifyController shows on the verify screen. */
interface VerifyView {
    fun displayPictureVerification(bitmap: Bitmap)
    fun displayMessage(msg: String)
    fun setVerificationCode(code: String)
}
