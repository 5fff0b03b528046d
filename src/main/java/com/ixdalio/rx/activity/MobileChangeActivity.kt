/*
 * Runs the screen where a signed-in user replaces their mobile number, reusing the mobile-bind
 * layout with its thank-you tip hidden and its button relabelled. A valid number in the phone
 * field reveals the image-code row and fetches a captcha image. The "get code" tap sends an SMS
 * request and starts a 60-second countdown driven by the shared time, handler and runnable fields.
 * The confirm tap validates all three fields, then calls the update endpoint, stores any returned
 * user and closes the screen. Both code requests send the same type value, and every request shows
 * the progress bar until a callback hides it.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager

/**
 * Acts as its own click listener, so the single onClick serves three views by comparing view
 * identity.
 */
class MobileChangeActivity : BaseActivity(), View.OnClickListener {

    //表示更新手机号码
    private val type = "update_mobile"

    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_bind
    }

    override fun initSubView() {

    }

    override fun initData() {
        findViewById<TextView>(R.id.thank_tip).visibility = View.GONE
        val bindButton = findViewById<Button>(R.id.bind_mobile)
        bindButton.setText("确定")
        commonTitleTv?.setText("更改手机号")

        // context!! throws if the base class has no context yet; the stored number only prefills
        // the field.
        val mobile = UserManager.getMobile(context!!)
        if (!TextUtils.isEmpty(mobile)) {
            findViewById<EditText>(R.id.phone_num).setText(mobile)
        }

        if (Tool.isMobileNumber(mobile)) {
            findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.VISIBLE
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val token = RxApplication.getTokenId()
            requestImageCode(phone, token)
            findViewById<LinearLayout>(R.id.image_code_layout).requestFocus()
        }

        findViewById<EditText>(R.id.phone_num).addTextChangedListener(object : TextWatcher {

            // Every edit first hides the captcha row; onTextChanged shows it again only if the new
            // text is a valid number, and each such edit sends a fresh image-code request.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.GONE
                findViewById<View>(R.id.line).visibility = View.GONE
            }

            override fun onTextChanged(mobile: CharSequence, start: Int, before: Int, count: Int) {
                if (Tool.isMobileNumber(mobile.toString())) {
                    findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.line).visibility = View.VISIBLE
                    val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                    val token = RxApplication.getTokenId()
                    requestImageCode(phone, token)
                    findViewById<LinearLayout>(R.id.image_code_layout).requestFocus()
                } else {
                    findViewById<LinearLayout>(R.id.image_code_layout).visibility = View.GONE
                    findViewById<View>(R.id.line).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // All three views route to onClick below.
        findViewById<TextView>(R.id.get_sns_code).setOnClickListener(this)
        findViewById<ImageView>(R.id.refresh_image_code).setOnClickListener(this)
        findViewById<Button>(R.id.bind_mobile).setOnClickListener(this)
    }

    override fun initTitleBar() {

    }

    override fun onClick(view: View) {
        //获取验证码
        if (view === findViewById<TextView>(R.id.get_sns_code)) {
            var phoneForSms = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            // A blank field is checked before the format check so it gets its own message.
            if (phoneForSms.isBlank()) {
                findViewById<EditText>(R.id.phone_num).error = getString(R.string.forgot_username_null_tip)
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            } else if (!Tool.isMobileNumber(phoneForSms)) {
                findViewById<EditText>(R.id.phone_num).error = getString(R.string.user_change_right_mobile)
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            }
            var imageCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }

            if (imageCode.isBlank()) {
                findViewById<EditText>(R.id.image_code).error = getString(R.string.identityCode)
                findViewById<EditText>(R.id.image_code).requestFocus()
                return
            }
            // The countdown starts as soon as the request is sent, without waiting for a reply;
            // the failure and error callbacks stop it and restore the button.
            requestSnsCode(phoneForSms, imageCode)
            // post runs the first tick at once, so the label shows "59秒" immediately.
            handler.post(runnable)
            findViewById<EditText>(R.id.sns_code).requestFocus()
        }
        //刷新验证码
        else if (view === findViewById<ImageView>(R.id.refresh_image_code)) {
            // Sends whatever the phone field holds, with no check here.
            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val token = RxApplication.getTokenId()
            requestImageCode(phone, token)
        }
        //确定绑定手机号码
        else if (view === findViewById<Button>(R.id.bind_mobile)) {
            val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
            val code = findViewById<EditText>(R.id.sns_code).text.toString().trim { it <= ' ' }
            val imageCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }
            // Checks run in this order: phone, image code, SMS code; the first field that fails
            // gets the error and focus, and nothing is sent.
            if (phone.isBlank()) {
                findViewById<EditText>(R.id.phone_num).error = getString(R.string.forgot_username_null_tip)
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            } else if (!Tool.isMobileNumber(phone)) {
                findViewById<EditText>(R.id.phone_num).error = getString(R.string.user_change_right_mobile)
                findViewById<EditText>(R.id.phone_num).requestFocus()
                return
            } else if (imageCode.isBlank()) {
                findViewById<EditText>(R.id.image_code).error = "输入右侧计算结果"
                findViewById<EditText>(R.id.image_code).requestFocus()
                return
            } else if (code.isBlank()) {
                findViewById<EditText>(R.id.sns_code).error = getString(R.string.forgot_sns_code_null_tip)
                findViewById<EditText>(R.id.sns_code).requestFocus()
                return
            }

            hideInputKeyboard()
            // Only the phone and SMS code are passed on; the image code is used just to pass the
            // check above.
            changeMobile(phone, code)
        }
    }

    //发送短信
    private fun requestSnsCode(loginName: String, identityCode: String) {
        // The progress bar stays visible until one of the three callbacks hides it.
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        ApiApp.smsCode(loginName, identityCode, type, object : Network.OnResponseStringListener {

            override fun onSuccess(json: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE

                var json = json
                json = if (json.length > 0) json else ""
                // Any non-empty response body is appended to the success toast.
                ToastUtils.showToast(context, "获取验证成功" + json)
                val phone = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                val token = RxApplication.getTokenId()
                // After a successful send a new captcha is fetched, so the next request needs a
                // fresh image code.
                requestImageCode(phone, token)
            }

            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                // removeCallbacks drops the pending tick, and time goes back to 60 so the next
                // post starts a full countdown.
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }

            override fun onError(error: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, error)
            }

        })
    }

    //获取图片验证码
    fun requestImageCode(loginName: String, token: String) {
        // Fetches a captcha for the given number and the shared type; the token is used only to
        // decode the reply.
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        ApiApp.imageCode(loginName, type, object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(model: ImageCodeModel.VCode?) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                // A null model hides the progress bar and leaves the current image unchanged.
                if (model == null) {
                    return
                }

                // The session token appears inside the returned code; every occurrence is removed,
                // and the remainder is decoded from Base64 as image bytes.
                val imageStr = model.code?.replace(token, "")
                val bytes = Base64.decode(imageStr, Base64.DEFAULT)
                // decodeByteArray returns null when the bytes are not a decodable image, and then
                // the ImageView is cleared.
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
            }

            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }

            override fun onError(error: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                ToastUtils.showToast(context, error)
            }
        })
    }

    /**
     *
     * 更改手机号码
     */
    private fun changeMobile(mobile: String, smsCode: String) {

        // The stored login name is the account id for the update; if it is empty, no request is
        // made.
        val id = UserManager.getLoginName(context!!)
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showToast(this.context, "用户名不能为空")
            return
        }
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        ApiUser.updateMobile(id, mobile, smsCode, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel?) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                // The stored user is replaced only when a model comes back, but the success toast
                // and finish happen either way.
                if (model != null) {
                    UserManager.setUser(context!!, model)
                }
                ToastUtils.showToast(context, "手机号码更新成功！")
                finish()
            }

            override fun onFailure(status: Int, message: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                ToastUtils.showToast(context, message)
            }
        })
    }


    /**
     * 隐藏键盘
     */
    private fun hideInputKeyboard() {
        //隐藏软键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view the token is null.
        imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    /**
     * Seconds left in the SMS countdown; the runnable and both failure paths set it back to 60.
     */
    internal var time = 60
    /**
     * Created with the activity on the main thread, so the runnable's view updates run on the UI
     * thread.
     */
    internal var handler = Handler()
    internal var runnable: Runnable = object : Runnable {

        override fun run() {

            // Trace: from 60, each tick decrements and reposts after 1000 ms, showing 59 down to
            // 0; the next tick finds 0, restores the label, re-enables the view and resets to 60,
            // so the button stays disabled for about 61 seconds.
            if (time > 0) {
                time--
                findViewById<TextView>(R.id.get_sns_code).isEnabled = false
                findViewById<TextView>(R.id.get_sns_code).text = time.toString() + "秒"
                // Reposting itself keeps the countdown going; removeCallbacks in the failure paths
                // is the only way it stops early.
                handler.postDelayed(this, 1000)
            } else {//计数器重置
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
            }

        }

    }
}
