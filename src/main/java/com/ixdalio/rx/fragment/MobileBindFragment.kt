/*
 * Runs the screen that binds a mobile number to the logged-in user, with a quit option that logs
 * the user out. A valid number, passed in through newInstance or typed, reveals the image-code row
 * and fetches an image from ApiApp.imageCode. With the image code filled in, requesting an SMS
 * code starts a 60-second countdown on the button. Binding sends the stored login name, the number
 * and the SMS code to ApiUser.bindMobile, and on success saves the returned user and notifies the
 * host. The countdown state (time, handler, runnable) is shared by onClick, the SMS callbacks and
 * onDestroyView, and the host activity must implement OnFragmentInteractionListener.
 */
package com.ixdalio.rx.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager

import kotlinx.android.synthetic.main.fragment_mobile_bind.*

/**
 * @Description 绑定手机号码
 */
class MobileBindFragment : Fragment(), View.OnClickListener {

    // Number handed in by newInstance under the "param1" key; read in onCreate and used to prefill
    // the phone field in onViewCreated.
    private var param1: String? = null
    // The host activity, set in onAttach and cleared in onDetach, so a bind that succeeds after
    // detach notifies nobody.
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mobile_bind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setText runs before the watcher is attached, so the watcher never sees the prefill; that
        // is why a valid prefilled number repeats the show-row-and-fetch-image steps here.
        if (!TextUtils.isEmpty(param1)) {
            phone_num.setText(param1)
            if (Tool.isMobileNumber(param1!!)) {
                image_code_layout.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                val phoneNum = phone_num.text.toString().trim()
                requestImageCode(phoneNum, RxApplication.getTokenId())
                image_code_layout?.requestFocus()
            }
        }
        // beforeTextChanged hides the image row on every edit, and onTextChanged shows it again
        // only when the whole text is a valid number. So each keystroke that leaves a valid number
        // sends a new image request.
        phone_num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                image_code_layout.visibility = View.GONE
                line.visibility = View.GONE
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (Tool.isMobileNumber(s.toString())) {
                    image_code_layout.visibility = View.VISIBLE
                    line.visibility = View.VISIBLE
                    // Reads the field's trimmed text rather than s, so surrounding spaces are not
                    // sent.
                    val phoneNum = phone_num.text.toString().trim()
                    requestImageCode(phoneNum, RxApplication.getTokenId())
                    image_code_layout?.requestFocus()
                } else {
                    image_code_layout.visibility = View.GONE
                    line.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }


        })
        quit.setVisibility(View.VISIBLE)
        get_sns_code.setOnClickListener(this)
        refresh_image_code.setOnClickListener(this)
        bind_mobile.setOnClickListener(this)
        quit.setOnClickListener(this)
    }

    // Dispatches by comparing the clicked view with each synthetic view reference in turn.
    override fun onClick(v: View) {
        if (v == get_sns_code) {
            val phoneNum = phone_num.text.toString().trim()
            if (phoneNum.isBlank()) {
                phone_num.error = getString(R.string.forgot_username_null_tip)
                phone_num?.requestFocus()
                return
            }
            // 判断手机号码是否符合要求
            val rightMobileFlag = Tool.isMobileNumber(phoneNum)
            if (!rightMobileFlag) {
                phone_num.error = getString(R.string.user_change_right_mobile)
                phone_num?.requestFocus()
                return
            }
            // The image code is required here because requestSnsCode sends it along with the
            // number.
            val identityCode = image_code.text.toString().trim()
            if (identityCode.isBlank()) {
                image_code.error = getString(R.string.identityCode)
                image_code?.requestFocus()
                return
            }
            requestSnsCode(phoneNum, identityCode)
            // The countdown starts at once, without waiting for the response; the onFailure and
            // onError callbacks cancel it and restore the button.
            handler.post(runnable)
            sns_code?.requestFocus()
        } else if (v == refresh_image_code) {
            val phoneNum = phone_num.text.toString().trim()
            // A refresh sends whatever is in the phone field, even when it is blank or invalid.
            requestImageCode(phoneNum, RxApplication.getTokenId())
        } else if (v == bind_mobile) {
            val mobile = phone_num.text.toString().trim()
            val snsCode = sns_code.text.toString().trim()
            // The checks run in a fixed order: number present, number valid, image code present,
            // SMS code present. Only the first failing field gets the error and the focus.
            val input = image_code?.text?.toString()?.trim()
            if (mobile.isBlank()) {
                phone_num.error = getString(R.string.forgot_username_null_tip)
                phone_num?.requestFocus()
                return
            }
            // 判断手机号码是否符合要求
            val rightMobileFlag = Tool.isMobileNumber(mobile)
            if (!rightMobileFlag) {
                phone_num.error = getString(R.string.user_change_right_mobile)
                phone_num?.requestFocus()
                return
            }
            // The image-code input only has to be non-blank; its value is not passed to
            // bindMobile.
            if (input.isNullOrBlank()) {
                image_code?.error = "输入右侧计算结果"
                image_code?.requestFocus()
                return
            } else if (snsCode.isBlank()) {
                sns_code?.error = getString(R.string.forgot_sns_code_null_tip)
                sns_code?.requestFocus()
                return
            }
            // The keyboard is hidden before the request, while the activity still has a focused
            // view to take the window token from.
            hideInputKeyboard()
            this.bindMobile(mobile, snsCode)
        } else if (v == quit) {
            // Quitting clears the stored user and broadcasts "LOGOUT_ACTION". MediaKit failures
            // are only printed, so the activity still finishes.
            context?.let {
                UserManager.clearUser(it)
                it.sendBroadcast(Intent("LOGOUT_ACTION"))
            }
            try {
                MediaKit.clearProgressRecord()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            context?.let { (it as Activity).finish() }
        }
    }

    // Seconds left on the SMS button. It is reset to 60 when the countdown ends or when the SMS
    // request fails.
    internal var time = 60
    // A no-argument Handler binds to the looper of the thread that builds the fragment, and it
    // drives runnable.
    internal var handler: Handler = Handler()
    // Each run lowers time and reposts itself after 1000 ms. Starting from 60, the button shows
    // "59秒" down to "0秒". The next run finds time == 0, restores the label, re-enables the button
    // and resets time, about 60 seconds after the tap.
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            if (time > 0) {
                time--
                requireActivity().runOnUiThread {
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled =
                            false
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text =
                            "" + time + "秒"
                }
                handler.postDelayed(this, 1000)
            } else {
                requireActivity().runOnUiThread {
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text =
                            "获取验证码"
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled =
                            true
                }
                time = 60
            }
        }
    }

    override fun onDestroyView() {
        // The countdown ends with the view: a tick after it would call requireActivity() on a removed fragment.
        handler.removeCallbacks(runnable)
        super.onDestroyView()
    }

    // Shows the progress bar and sends the number, the image code and TYPE to ApiApp.smsCode. A
    // success reports the server message and loads a fresh image; a failure cancels the countdown
    // and puts the button back as it was.
    private fun requestSnsCode(loginName: String, imageCode: String) {
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiApp.smsCode(
            loginName,
            imageCode,
            TYPE,
            object :
                    Network.OnResponseStringListener {
                override fun onSuccess(data: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility =
                            View.GONE
                    // data is a non-null String, so str is simply data; an empty reply gives a
                    // bare success toast.
                    val str = if (data.isNullOrEmpty()) {
                        ""
                    } else {
                        data
                    }
                    ToastUtils.showToast(context, "获取验证成功" + str)
                    // The phone field is null once the view is gone, so the image reload is
                    // skipped.
                    val phoneNum = phone_num?.text?.toString()?.trim() ?: return
                    requestImageCode(phoneNum, RxApplication.getTokenId())
                }

                override fun onFailure(status: Int, msg: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility =
                            View.GONE
                    handler.removeCallbacks(runnable)
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text =
                            "获取验证码"
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled =
                            true
                    time = 60
                    ToastUtils.showToast(context, msg)
                }

                override fun onError(msg: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility =
                            View.GONE
                    handler.removeCallbacks(runnable)
                    view?.findViewById<TextView>(R.id.get_sns_code)?.text =
                            "获取验证码"
                    view?.findViewById<TextView>(R.id.get_sns_code)?.isEnabled =
                            true
                    time = 60
                    ToastUtils.showToast(context, msg)
                }
            })
    }

    // Sends the login name and TYPE; token is used only on the reply, where every occurrence of it
    // is removed from the code string before Base64 decoding. If the bytes are not an image,
    // decodeByteArray returns null and the ImageView is cleared.
    fun requestImageCode(loginName: String, token: String) {
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiApp.imageCode(loginName, TYPE, object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(data: ImageCodeModel.VCode?) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                // A null reply keeps whatever image was shown before.
                if (data == null) return
                val format = data.code
                // Base64.decode throws IllegalArgumentException if the remaining text is not valid
                // Base64.
                val bytes = Base64.decode(format.replace(token, ""), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                view?.findViewById<ImageView>(R.id.image)?.setImageBitmap(bitmap)
            }

            override fun onFailure(status: Int, msg: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                ToastUtils.showToast(context, msg)
            }

            override fun onError(msg: String) {
                view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                ToastUtils.showToast(context, msg)
            }
        })
    }


    private fun bindMobile(mobile: String, smsCode: String) {
        // The login name comes from UserManager, not from the screen, so binding requires a stored
        // user.
        val loginName: String? = context?.let { UserManager.getLoginName(it) }
        if (TextUtils.isEmpty(loginName)) {
            ToastUtils.showToast(context, "用户名不能为空")
            return
        }
        view?.findViewById<View>(R.id.progressbar)?.visibility = View.VISIBLE
        ApiUser.bindMobile(
            loginName!!,
            mobile,
            smsCode,
            object : Network.OnResponseModelListener<UserModel.UserInfoModel> {

                override fun onSuccess(data: UserModel.UserInfoModel?) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    // The user is saved and the host notified only while the fragment is added. A
                    // null model returns before the success toast; when not added, the toast is
                    // still shown.
                    if (isAdded) {
                        if (data == null) return
                        UserManager.setUser(context!!, data)
                        UserManager.isGetInfo = true
                        listener?.onFragmentInteraction()
                    }
                    ToastUtils.showToast(context, "绑定成功")
                }

                override fun onFailure(status: Int, msg: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    ToastUtils.showToast(context, msg)
                }

                override fun onError(msg: String) {
                    view?.findViewById<View>(R.id.progressbar)?.visibility = View.GONE
                    ToastUtils.showToast(context, msg)
                }

            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time when the host lacks the callback interface, instead of leaving
        // listener null.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction()
    }

    companion object {

        /**
         * Action type sent with both the image-code and SMS-code requests.
         */
        private const val TYPE = "bind"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MobileBindFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            MobileBindFragment().apply {
                // The "param1" key must match the one read in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }

    private fun hideInputKeyboard() {
        // Assumes the context is an Activity. With no focused view, the window token is null.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            (context as Activity).currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
