/*
 * Runs the account registration screen, in which a valid phone number triggers a picture-code
 * fetch. The phone number and picture code then request an SMS code and start a 60-second resend
 * countdown. The checked form is sent for sign-up, after which the real-name auth screen opens. A
 * server-supplied area list fills the spinner, and the chosen area's id is written into
 * GlobalCache, where the network default arguments and the saved preferences read it. The sign-up
 * result is kept in userInfoModel until onResume sees the face-authorization flag. It then stores
 * the user, opens the tags screen and closes this one.
 */
package com.ixdalio.rx.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.face.FaceAuthorizeActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.ImageCodeModel
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.PlatformId
import com.ixdalio.rx.network.user.PlatformIdModel
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

/**
 * Fills in the BaseActivity hooks: the layout id, the data setup in initData and empty initSubView
 * and initTitleBar bodies.
 */
class RegisterActivity : BaseActivity() {

    private var platformIdList: ArrayList<PlatformId>? =  null
    /**
     * Set only by the sign-up success callback and read by onResume once
     * FaceAuthorizeActivity.is_authorized is true; while it is null, that branch only clears the
     * flag.
     */
    var userInfoModel: UserModel.UserInfoModel? = null

    companion object {
        private const val TAG = "RegisterActivity"
        private const val TYPE = "register"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initSubView() {

    }

    /**
     * Assigned only when initPlatformIdSpinner runs with a non-empty list, so reading it before
     * then throws UninitializedPropertyAccessException.
     */
    private lateinit var platformIdAdapter: SpinnerAdapter

    /**
     * Starts with the agreement box checked and the progress bar hidden, then wires the phone
     * watcher and click handlers and asks the server for the area list.
     */
    override fun initData() {
        commonTitleTv?.run {
            text = "注册"
        }
        val box = findViewById<CheckBox>(R.id.checkbox)
        box.isChecked = true
        val progressBar = findViewById<View>(R.id.progressbar)
        progressBar.visibility = View.GONE
        // Each edit first hides the picture-code row, and the row returns only when the whole new
        // text passes Tool.isMobileNumber. For example, typing the last digit of a valid number
        // shows the row and fetches one image, and deleting a digit hides it again.
        findViewById<EditText>(R.id.phone_num).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
                findViewById<View>(R.id.image_code_layout).visibility = View.GONE
                findViewById<View>(R.id.line).visibility = View.GONE
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                if (Tool.isMobileNumber(s.toString())) {
                    findViewById<View>(R.id.image_code_layout).visibility = View.VISIBLE
                    findViewById<View>(R.id.line).visibility = View.VISIBLE
                    // The token passed here is the one requestImageCode strips out of the returned
                    // payload before decoding.
                    requestImageCode(findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }, RxApplication.getTokenId())
                    findViewById<EditText>(R.id.image_code).requestFocus()
                } else {
                    findViewById<View>(R.id.image_code_layout).visibility = View.GONE
                    findViewById<View>(R.id.line).visibility = View.GONE
                }
            }
        })
        setupClick()
        requestPlatformIds()
    }

    /**
     * Area names in server order, backing the spinner adapter so a spinner position indexes this
     * list directly.
     */
    internal var platformIds = ArrayList<String>()
    /**
     * Maps an area name to its id and keeps insertion order; if two areas share a name, both
     * spinner rows resolve to the last id stored.
     */
    internal var platformIdMap: MutableMap<String, Int> = LinkedHashMap()

    /**
     * With an empty list this does nothing, so the spinner keeps no adapter and
     * GlobalCache.platformId is left as it was.
     */
    internal fun initPlatformIdSpinner() {
        if(platformIds.size > 0) {

            platformIdAdapter = ArrayAdapter(this, R.layout.platform_id_black_view, platformIds)
            findViewById<AppCompatSpinner>(R.id.registerSpinner).adapter = platformIdAdapter

            findViewById<AppCompatSpinner>(R.id.registerSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The name at the chosen position is looked up in the map. A missing entry
                    // leaves GlobalCache unchanged, while any selection still clears the typed SMS
                    // code.
                    val mid = platformIdMap[platformIds[position]]
                    findViewById<EditText>(R.id.sns_code).text.clear()
                    if(mid != null)
                        GlobalCache.getInstance().platformId = mid
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

            }
        }
    }

    /**
     * Both collections are cleared before refilling, so a repeated call does not duplicate rows. A
     * null model or null data leaves them empty. The spinner is built through runOnUiThread
     * because the callback thread is not assumed to be the main thread, and failures only show a
     * toast.
     */
    private fun requestPlatformIds() {
        ApiUser.platformIds(object : Network.OnResponseModelListener<PlatformIdModel> {
            override fun onSuccess(model: PlatformIdModel?) {

                platformIds.clear()
                platformIdMap.clear()
                model?.data?.let {
                    var list = it
                    for(item in list)
                    {
                        platformIds.add(item.area)
                        platformIdMap[item.area] = item.id
                    }
                }

                runOnUiThread{
                    initPlatformIdSpinner()
                }
            }

            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(this@RegisterActivity, message)
            }

            override fun onError(message: String) {
                ToastUtils.showToast(this@RegisterActivity, message)
            }
        })
    }

    override fun initTitleBar() {}

    /**
     * Seconds left before the SMS button can be pressed again; it is reset to 60 whenever a
     * countdown ends or its request fails.
     */
    internal var time = 60
    internal var handler = Handler()
    /**
     * The first run after handler.post takes time from 60 to 59 and shows "59秒" on a disabled
     * button. It then reposts itself every second, and the 61st run finds time at 0, restores the
     * label, re-enables the button and resets time to 60 without reposting.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            if (time > 0) {
                time--
                runOnUiThread {
                    var snsCodeText = findViewById<TextView>(R.id.get_sns_code)
                    snsCodeText.isEnabled = false
                    findViewById<TextView>(R.id.get_sns_code).text = time.toString() + "秒"
                }
                handler.postDelayed(this, 1000)
            } else {
                runOnUiThread {
                    var snsCodeText = findViewById<TextView>(R.id.get_sns_code)
                    findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                    snsCodeText.isEnabled = true
                }
                // The reset means the next click starts a fresh 60-second countdown.
                time = 60
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("注册页")
        RXAnalyties.onResume(this, "注册页")
        // The authorization flag is cleared first so it is handled once. The user is saved, the tags
        // screen (the last step of registration) opened and this screen closed only when a
        // registration result is held.
        if (FaceAuthorizeActivity.is_authorized) {
            FaceAuthorizeActivity.is_authorized = false
            userInfoModel?.let {
                ToastUtils.showToast(context, "注册成功")
                UserManager.setUser(context, it)
                startActivity(Intent(context, TagsActivity::class.java).putExtra("login_name", it.loginName))
                finish()
            }
        } else {
            // The lambda reads the stored user id and GlobalCache.platformId each time it is
            // invoked, so a later area change is picked up without resuming again.
            Network.getNetworkConfig().setDefaultArgs {
                val userId = UserManager.getUserId(this@RegisterActivity)
                val map = HashMap<String, String>()
                map["user_id"] = userId
                map["userId"] = userId
                map["webPlatformId"] = GlobalCache.getInstance().platformId.toString()
                return@setDefaultArgs map
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("注册页")
        RXAnalyties.onPause(this, "注册页")
    }

    /**
     * Wires the register, SMS-code, picture-refresh and protocol controls; every handler re-reads
     * the fields when clicked.
     */
    @SuppressLint("CutPasteId")
    private fun setupClick() {

        // Checks run in a fixed order, and only the first failing field gets an error and focus.
        // For example, a valid phone number with an empty picture code reports the picture code
        // even if the password is also empty. The picture code is only checked for presence here
        // and is not sent with the sign-up.
        findViewById<TextView>(R.id.register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RXAnalyties.onEvent(this@RegisterActivity,v, "REGISTER")
                val loginName = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                val mSnsCode = findViewById<EditText>(R.id.sns_code).text.toString().trim { it <= ' ' }
                val password = findViewById<EditText>(R.id.password).text.toString().trim { it <= ' ' }
                val name = findViewById<EditText>(R.id.nick_name).text.toString().trim { it <= ' ' }
                val imageCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }
                if (loginName.isBlank()) {
                    findViewById<EditText>(R.id.phone_num).error = getString(R.string.forgot_username_null_tip)
                    findViewById<EditText>(R.id.phone_num).requestFocus()
                    return
                } else if (!Tool.isMobileNumber(loginName)) {
                    findViewById<EditText>(R.id.phone_num).error = getString(R.string.user_change_right_mobile)
                    findViewById<EditText>(R.id.phone_num).requestFocus()
                    return
                } else if (imageCode.isBlank()) {
                    findViewById<EditText>(R.id.image_code).error = "输入右侧计算结果"
                    findViewById<EditText>(R.id.image_code).requestFocus()
                    return
                } else if (password.isBlank()) {
                    findViewById<EditText>(R.id.password).error = getString(R.string.forgot_password_null_tip)
                    findViewById<EditText>(R.id.password).requestFocus()
                    return
                } else if (password.length < 6) {
                    findViewById<EditText>(R.id.password).error = getString(R.string.forgot_password_too_short)
                    findViewById<EditText>(R.id.password).requestFocus()
                    return
                } else if (mSnsCode.isBlank()) {
                    findViewById<EditText>(R.id.sns_code).error = getString(R.string.forgot_sns_code_null_tip)
                    findViewById<EditText>(R.id.sns_code).requestFocus()
                    return
                } else if (name.isBlank()) {
                    findViewById<EditText>(R.id.nick_name).error = getString(R.string.forgot_nick_name_null_tip)
                    findViewById<EditText>(R.id.nick_name).requestFocus()
                    return
                } else if (Tool.isStringlegal(name)) {
                    findViewById<EditText>(R.id.nick_name).error = getString(R.string.forgot_username_ilegel_tip)
                    findViewById<EditText>(R.id.nick_name).requestFocus()
                    return
                } else if (name.length > 10) {
                    findViewById<EditText>(R.id.nick_name).error = getString(R.string.login_nickname_less_than_10)
                    findViewById<EditText>(R.id.nick_name).requestFocus()
                    return
                }
                hideSoftInput()
                // The box starts checked from initData, so only an explicit uncheck blocks the
                // request with a toast.
                if (findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    requestRegister(loginName, password, mSnsCode, name)
                } else {
                    ToastUtils.showToast(context, "请阅读注册协议")
                }
            }
        })

        // Uses the same first three checks as register. When they pass, the SMS request and the
        // countdown start together, and requestSnsCode's failure callbacks stop the countdown.
        findViewById<TextView>(R.id.get_sns_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val loginName = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                val imageCode = findViewById<EditText>(R.id.image_code).text.toString().trim { it <= ' ' }
                if (loginName.isBlank()) {
                    findViewById<EditText>(R.id.phone_num).error = getString(R.string.forgot_username_null_tip)
                    findViewById<EditText>(R.id.phone_num).requestFocus()
                } else if (!Tool.isMobileNumber(loginName)) {
                    findViewById<EditText>(R.id.phone_num).error = getString(R.string.user_change_right_mobile)
                    findViewById<EditText>(R.id.phone_num).requestFocus()
                } else if (imageCode.isBlank()) {
                    findViewById<EditText>(R.id.image_code).error = getString(R.string.identityCode)
                    findViewById<EditText>(R.id.image_code).requestFocus()
                } else {
                    requestSnsCode(loginName, imageCode)
                    // Posting without delay runs the first tick on the next loop pass, which
                    // disables the button so it cannot start a second countdown.
                    handler.post(runnable)
                    findViewById<EditText>(R.id.sns_code).requestFocus()
                }
            }
        })

        // Uses the current phone text without validating it, so a new image is requested even for
        // an incomplete number.
        findViewById<ImageView>(R.id.refresh_image_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var loginName = findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }
                requestImageCode(loginName, RxApplication.getTokenId())
            }
        })

        // Opens the protocol screen, choosing its content by the ProtocolType extra.
        findViewById<TextView>(R.id.procotol_text1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, ProcotolActivity::class.java)
                intent.putExtra("ProtocolType", 9991)
                context.startActivity(intent)
            }
        })
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view holds focus.
     */
    override fun hideSoftInput() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (this.currentFocus != null) {
            manager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, 0)
        }
    }


    /**
     * This screen stays open under real-name auth, so its onResume can store the new user once
     * the face step has authorized it.
     */
    private fun goToRealNameAuth() {
        startActivity(Intent(this@RegisterActivity, RealNameAuthActivity::class.java))
    }

    /**
     * Shows progress and makes register unclickable until a callback arrives; each of the three
     * callbacks hides progress and restores clicking.
     */
    private fun requestRegister(loginName: String, password: String, mSnsCode: String, name: String) {
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.register).isClickable = false
        ApiUser.signUp(loginName, name, password, mSnsCode, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
            override fun onSuccess(model: UserModel.UserInfoModel?) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                findViewById<TextView>(R.id.register).isClickable = true
                // A null model leaves userInfoModel null and makes userId empty, so the default
                // arguments carry empty user ids.
                userInfoModel = model
                val userId = userInfoModel?.id ?: ""
                // Unlike onResume's version, the user id is captured once here, while the platform
                // id is still read on each invocation.
                Network.getNetworkConfig().setDefaultArgs {
                    val map = HashMap<String, String>()
                    map["user_id"] = userId
                    map["userId"] = userId
                    map["webPlatformId"] = GlobalCache.getInstance().platformId.toString()
                    return@setDefaultArgs map
                }
                // Persists the area id that was current at sign-up, alongside the default
                // arguments set above.
                PreferenceUtils(this@RegisterActivity).savePlatformId(GlobalCache.getInstance().platformId)

                // This screen stays open, so its onResume can complete the flow once the face step
                // sets the authorization flag.
                goToRealNameAuth()
            }

            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                findViewById<TextView>(R.id.register).isClickable = true
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                Log.d(TAG, "onError: $message")
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                findViewById<TextView>(R.id.register).isClickable = true
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * Sends the phone number, picture code and the "register" type; progress is shown until a
     * callback arrives.
     */
    private fun requestSnsCode(loginName: String, identityCode: String) {
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        ApiApp.smsCode(loginName, identityCode, TYPE, object : Network.OnResponseStringListener {
            override fun onSuccess(s: String) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                val string = if (s.isEmpty()) "" else s
                ToastUtils.showToast(context, "获取验证成功$string")
                // After a successful send, a new picture is fetched for the current phone text.
                requestImageCode(findViewById<EditText>(R.id.phone_num).text.toString().trim { it <= ' ' }, RxApplication.getTokenId())
            }

            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                // Failure and error undo the countdown by cancelling the pending tick, restoring
                // the label and enabled state and resetting time, matching the runnable's
                // finishing branch.
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }

            override fun onError(message: String) {
                Log.d(TAG, "onError: $message")
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                handler.removeCallbacks(runnable)
                findViewById<TextView>(R.id.get_sns_code).text = "获取验证码"
                findViewById<TextView>(R.id.get_sns_code).isEnabled = true
                time = 60
                ToastUtils.showToast(context, message)
            }
        })
    }

    /**
     * Public, and called from the phone watcher, the refresh button and the SMS success path. The
     * token argument is used only to clean the payload, and a null model leaves the current image
     * in place.
     */
    fun requestImageCode(loginName: String, token: String) {
        findViewById<View>(R.id.progressbar).visibility = View.VISIBLE
        ApiApp.imageCode(loginName, TYPE, object : Network.OnResponseModelListener<ImageCodeModel.VCode> {
            override fun onSuccess(model: ImageCodeModel.VCode?) {
                findViewById<View>(R.id.progressbar).visibility = View.GONE
                model?.let {
                    val code = it.code
                    // The token is removed from the Base64 payload before decoding the image
                    val decodedByte = Base64.decode(code.replace(token, ""), 0)
                    // decodeByteArray returns null for bytes that are not an image, and setting a
                    // null bitmap clears the view.
                    val bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size)
                    findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
                }
            }

            // Failures hide progress and show the message, leaving the previous image shown.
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
}
