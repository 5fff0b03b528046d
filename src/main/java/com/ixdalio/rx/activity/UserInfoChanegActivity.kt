/*
 * Lets the user edit either the nickname or the signature, chosen by the integer changeType intent
 * extra. initData fills the edit field with the current value or a hint and wires the button.
 * onChangeClick checks the text and sends it to ApiUser. The shared response listener then either
 * stores the returned user in UserManager and closes the screen, or shows the error and keeps the
 * screen open. Page start and end are reported to both analytics trackers around resume and pause.
 */
package com.ixdalio.rx.activity

import android.util.Log

import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.NetUtil
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_user_setting_change.*

class UserInfoChanegActivity : BaseActivity() {
    // Checks run in order: blank text, then network, then the per-type length limit. Each failed
    // check shows a toast and returns without sending a request.
    private fun onChangeClick() {
        val content = user_change_et.text.toString()
        if (content.isBlank()) {
            ToastUtils.showToast(context, "更改信息不能为空")
            user_change_et.requestFocus()
            return
        }

        if (NetUtil.isNetworkAvailable(context)) {
            // 9992: signature, 9995: nickname
            when (changeType) {
                9992 -> {
                    // Up to 28 characters pass; a 29-character signature is rejected here before
                    // any request is sent.
                    if (content.length > 28) {
                        ToastUtils.showToast(context, R.string.login_sign_less_than_28)
                        user_change_et.requestFocus()
                        return
                    } else {
                        showLoading()
                        ApiUser.updateSignature(UserManager.getLoginName(context), content,
                            userInfoModelOnResponseModelListener)
                    }
                }
                9995 -> {
                    // The nickname limit is 10 characters, so an 11-character name stops here with
                    // focus back on the field.
                    if (content.length > 10) {
                        ToastUtils.showToast(context, R.string.login_nickname_less_than_10)
                        user_change_et.requestFocus()
                        return
                    } else {
                        showLoading()
                        ApiUser.updateNickName(UserManager.getLoginName(context), content,
                            userInfoModelOnResponseModelListener)
                    }
                }
                else -> backBtnString = getString(R.string.user_change_selfinfo)
            }
        } else {
            ToastUtils.showToast(context, R.string.net_unavailable)
        }
    }

    /**
     * 昵称或者签名修改回调
     */
    private val userInfoModelOnResponseModelListener = object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
        // Finishes even when the model is null; only a non-null model replaces the stored user.
        override fun onSuccess(model: UserModel.UserInfoModel?) {
            hideLoading()
            model?.let {
                //更新userManager
                UserManager.setUser(context, model)
            }
            finish()
        }

        // Failure and error both clear the loading state and leave the activity open so the user
        // can try again.
        override fun onFailure(status: Int, message: String) {
            Log.d(TAG, "onFailure: $status $message")
            hideLoading()
            ToastUtils.showToast(context, message)
        }

        override fun onError(message: String) {
            Log.d(TAG, "onError: $message")
            hideLoading()
            ToastUtils.showToast(context, message)

        }
    }


    // Defaults to 0 when the extra is missing, which selects the general title and leaves both the
    // field and the hint empty.
    private var changeType = 0

    override fun initData() {
        changeType = intent.getIntExtra("changeType", 0)
        when (changeType) {
            9995 -> {
                backBtnString = getString(R.string.user_change_nickname)
                initEditString = UserManager.getNickName(context)
                if (initEditString.isBlank()) {
                    hintString = getString(R.string.login_nickname_null_tip)
                }
            }
            9992 -> {
                backBtnString = getString(R.string.user_change_sign)
                initEditString = UserManager.getSignature(context)
                if (initEditString.isBlank()) {
                    hintString = getString(R.string.descript_hint)
                }
            }
            else -> backBtnString = getString(R.string.user_change_selfinfo)
        }
        // The hint is applied only when there is no existing value, matching initData, which sets
        // hint strings only for a blank value.
        if (!initEditString.isBlank()) {
            user_change_et.setText(Tool.getStringButNum(initEditString))
        } else {
            user_change_et.hint = hintString
        }

        // Puts the cursor after the existing text; any exception thrown is printed and setup
        // continues.
        if (initEditString.isNotEmpty()) {
            try {
                user_change_et.setSelection(initEditString.length)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        commonTitleTv?.text = backBtnString


        user_change_btn.setOnClickListener { onChangeClick() }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_user_setting_change
    }

    override fun initSubView() {

    }

    override fun initTitleBar() {

    }

    // Start and end calls use the same page name so the two trackers can pair them.
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("更改个人信息页")
        RXAnalyties.onResume(this, "更改个人信息页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("更改个人信息页")
        RXAnalyties.onPause(this, "更改个人信息页")
    }

    companion object {
        private const val TAG = "UserInfoChanegActivity"
    }

    private var initEditString = ""
    private var hintString = ""
    private var backBtnString: String = ""
}
