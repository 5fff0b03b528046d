/*
 * Shows the account name and prefills an editable nickname from the intent. On confirm, it sends
 * the trimmed nickname to the server. Only a successful reply opens the login screen and closes
 * this one; failures and errors just show the message and leave the form in place.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.utils.ToastUtils

/**
 * Shown instead of logging in when the server marks the account's information as needing an
 * update (extras "LOGIN_NAME", "NIKE_NAME"). The user is not stored; "确定" saves the nickname and
 * returns to the login screen, where the next sign-in completes.
 */
class UserSureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_sure)
        // A missing login name becomes empty; the same value is both shown and sent as the account
        // to update.
        val loginName = intent.getStringExtra("LOGIN_NAME") ?: ""
        findViewById<TextView>(R.id.common_title_tv).text = "账号确认"
        findViewById<TextView>(R.id.user_sure_login_name).text = "账号：$loginName"
        val nick = findViewById<EditText>(R.id.user_sure_nick_name)
        nick.setText(intent.getStringExtra("NIKE_NAME") ?: "")
        findViewById<android.view.View>(R.id.common_back_ib).setOnClickListener { finish() }
        findViewById<TextView>(R.id.user_sure_ok).setOnClickListener {
            // Because of the trim, a nickname of only spaces counts as empty and is rejected
            // locally without a request.
            val nickName = nick.text.toString().trim()
            if (nickName.isEmpty()) {
                nick.error = "请输入昵称"
                return@setOnClickListener
            }
            ApiUser.updateNickName(loginName, nickName, object : Network.OnResponseModelListener<UserModel.UserInfoModel> {
                // The returned user info is not used; the reply only signals success.
                override fun onSuccess(model: UserModel.UserInfoModel?) {
                    ToastUtils.showToast(this@UserSureActivity, "已保存，请重新登录")
                    // The login screen is started first, then this activity finishes, so Back does
                    // not return to the confirmation form.
                    startActivity(Intent(this@UserSureActivity, LoginActivity::class.java))
                    finish()
                }

                override fun onFailure(status: Int, message: String) {
                    ToastUtils.showToast(this@UserSureActivity, message)
                }

                override fun onError(message: String) {
                    ToastUtils.showToast(this@UserSureActivity, message)
                }
            })
        }
    }
}
