package com.ixdalio.rx.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.qx.R

/**
 * Shown instead of logging in when the server marks the account's information as needing an
 * update (extras "LOGIN_NAME", "NIKE_NAME"). The user is not stored; "确定" closes the screen.
 */
class UserSureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_sure)
        findViewById<TextView>(R.id.common_title_tv).text = "账号确认"
        findViewById<TextView>(R.id.user_sure_login_name).text = "账号：${intent.getStringExtra("LOGIN_NAME") ?: ""}"
        findViewById<TextView>(R.id.user_sure_nick_name).text = "昵称：${intent.getStringExtra("NIKE_NAME") ?: ""}"
        findViewById<android.view.View>(R.id.common_back_ib).setOnClickListener { finish() }
        findViewById<TextView>(R.id.user_sure_ok).setOnClickListener { finish() }
    }
}
