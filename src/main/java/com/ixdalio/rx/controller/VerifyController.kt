/*
 * Drives the password-reset verification steps for a VerifyView: fetching a picture code,
 * requesting an SMS code, and checking the entered code. The first two steps call ApiApp and
 * report back through the view, which shows any failure or error message. The check passes the
 * caller's listener straight to ApiUser, so the caller handles its outcome. Every request is
 * tagged with the purpose "resetPassword".
 */
package com.ixdalio.rx.controller

import android.graphics.BitmapFactory
import android.util.Base64

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.view.VerifyView

class VerifyController(val view: VerifyView) {

    /**
     * 请求图片验证码
     */
    fun requestPictureVerificationCode(loginName: String, token: String) {

        ApiApp.imageCode(loginName, "resetPassword", object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onFailure(status: Int, message: String) {
                view.displayMessage(message)
            }

            override fun onError(message: String) {
                view.displayMessage(message)
            }

            override fun onSuccess(model: ImageCodeModel.VCode?) {
                // A null model leads to no call on the view.
                if (model != null) {
                    val base64 = model.code
                    // Every occurrence of the token is removed from the returned text before it is
                    // decoded as Base64.
                    val replace = base64.replace(token, "")
                    val decode = Base64.decode(replace, Base64.DEFAULT)//解码验证码
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    view.displayPictureVerification(bitmap)
                }
            }
        })
    }

    /**
     * 请求验证码
     */
    fun requestVerificationCode(phone: String, pictureVerificationCode: String) {

        ApiApp.smsCode(phone, pictureVerificationCode, "resetPassword", object : Network.OnResponseStringListener {
            override fun onFailure(status: Int, message: String) {
                view.displayMessage(message)
            }

            override fun onSuccess(text: String) {
                // The SMS response text is handed to the view as the verification code.
                view.setVerificationCode(text)
            }

            override fun onError(message: String) {
                view.displayMessage(message)
            }
        })
    }

    /**
     * 检验验证码 是否准确
     *
     * @param phone 手机号
     * @param textVerificationCode 文本验证码
     */
    fun requestCheckVerificationCode(phone: String, textVerificationCode: String, listener: Network.OnResponseBaseListener) {
        ApiUser.verificationCode(textVerificationCode, phone, "resetPassword", listener)
    }
}
