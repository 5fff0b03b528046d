/*
 * Turns a new password into an upper-cased Util.md5 digest and sends it with the phone number
 * through ApiUser to reset the password.
 */
package com.ixdalio.rx.controller

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.view.ResetPassView

import java.util.Locale

class ResetPassController(val view: ResetPassView) {

    fun resetPassword(newPassword: String, phone: String, listener: Network.OnResponseBaseListener) {

        //使用MD5进行密码的加密
        val md5 = Util.md5(newPassword)
        // Locale.ENGLISH keeps the upper-casing the same whatever the device locale is.
        val passWord = md5.toUpperCase(Locale.ENGLISH)
        ApiUser.resetPassword(passWord, phone, listener)
    }
}
