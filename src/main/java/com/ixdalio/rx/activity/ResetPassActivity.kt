/*
 * Lets the user set a new password for the phone number passed in the "PHONE" extra. A TextWatcher
 * keeps newPass equal to the trimmed field text. The confirm button's onClick enforces a minimum
 * length, and resetPassword sends the value through ResetPassController, which is built with this
 * activity as its ResetPassView. The screen closes only on success.
 */
package com.ixdalio.rx.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.controller.ResetPassController
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.view.ResetPassView

class ResetPassActivity : BaseActivity(), ResetPassView, View.OnClickListener {
    private lateinit var phone: String
    private var controller = ResetPassController(this)
    private var newPass = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pass
    }

    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.reset_password)

        initPhone()
        initNewPasswordWatcher()
        findViewById<AppCompatButton>(R.id.resetPassNewConfirmButton).setOnClickListener(this)
    }

    private fun initPhone() {
        // Throws if the extra is missing, so the launching screen must always supply it.
        phone = this.intent.getStringExtra("PHONE")!!
    }

    private fun initNewPasswordWatcher() {
        findViewById<EditText>(R.id.resetPassNew).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Read after each edit and trimmed, so leading or trailing spaces do not count
                // toward the length check.
                newPass = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun resetPassword() {
        controller.resetPassword(newPass, phone, object : Network.OnResponseBaseListener {
            override fun onSuccess() {
                Toast.makeText(this@ResetPassActivity, R.string.modify_success, Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onFailure(status: Int, message: String) {
                // Failure and error show the same toast and leave the screen open so the user can
                // retry.
                Toast.makeText(this@ResetPassActivity, R.string.modify_failed, Toast.LENGTH_SHORT).show()
            }

            override fun onError(message: String) {
                Toast.makeText(this@ResetPassActivity, R.string.modify_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.resetPassNewConfirmButton -> {
                // Length is counted on the trimmed text: "1234567" (7 characters) is rejected with
                // a toast, while "12345678" (8 characters) is sent.
                if (newPass.length >= 8) {
                    resetPassword()
                } else {
                    Toast.makeText(this, R.string.please_input_new_pass, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
