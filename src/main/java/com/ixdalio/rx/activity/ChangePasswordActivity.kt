/*
 * Lets the user change their password. The save button checks the three fields in order, and only
 * when all of them pass does it send ApiUser.updatePassword with the stored login name. On success
 * the returned user is stored through UserManager and the screen closes. On failure or error the
 * loading indicator is hidden and the server message is shown, and the form keeps what was typed.
 * Resume and pause report this page to two analytics trackers under the same page name.
 */
package com.ixdalio.rx.activity

import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

class ChangePasswordActivity : BaseActivity() {

	companion object {
		private const val TAG = "ChangePasswordActivity"
	}

	override fun getLayoutId() = R.layout.changepassword

	override fun initData() {
		commonTitleTv?.text = "修改密码"

		// The checks run in order and stop at the first problem, focusing the field at fault. For
		// example, with the old password filled and the new password "abc", the length check fails
		// before the confirmation is ever compared.
		findViewById<Button>(R.id.setpassword_save_btn).setOnClickListener {
			val oldPassword = findViewById<EditText>(R.id.oldpassword_edit).editableText.toString()
			val newPassword = findViewById<EditText>(R.id.newpassword_edit).editableText.toString()
			val verifyPassword =
				findViewById<EditText>(R.id.setpassword_surepassword_edit).editableText.toString()

			if (TextUtils.isEmpty(oldPassword)) {
				Toast.makeText(context, R.string.old_pwd_null_tips, Toast.LENGTH_SHORT).show()
				findViewById<EditText>(R.id.oldpassword_edit).requestFocus()
			} else if (TextUtils.isEmpty(newPassword)) {
				Toast.makeText(context, R.string.new_pwd_null_tips, Toast.LENGTH_SHORT).show()
				findViewById<EditText>(R.id.newpassword_edit).requestFocus()
			} else if (newPassword.length < 6) {
				Toast.makeText(context, "密码不能小于6位", Toast.LENGTH_SHORT).show()
				findViewById<EditText>(R.id.newpassword_edit).requestFocus()
			} else if (newPassword != verifyPassword) {
				Toast.makeText(context, R.string.sure_pwd_null_tips, Toast.LENGTH_SHORT).show()
				findViewById<EditText>(R.id.setpassword_surepassword_edit).requestFocus()
			} else {
				changePasswordByNet(oldPassword, newPassword)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		MobclickAgent.onPageStart("修改密码页面")
		RXAnalyties.onResume(this, "修改密码页面")
	}


	override fun onPause() {
		super.onPause()
		MobclickAgent.onPageEnd("修改密码页面")
		RXAnalyties.onPause(this, "修改密码页面")
	}

	/**
	 * showLoading here is matched by hideLoading in each of the three callbacks, so any new
	 * response path must also hide it.
	 */
	private fun changePasswordByNet(oldPassword: String, newPassword: String) {
		showLoading()
		ApiUser.updatePassword(
			UserManager.getLoginName(this),
			oldPassword, newPassword,
			object : Network.OnResponseModelListener<UserModel.UserInfoModel> {

				override fun onSuccess(model: UserModel.UserInfoModel?) {
					hideLoading()
					// The non-null assertion throws if a success callback arrives without a model.
					UserManager.setUser(context, model!!)
					// applicationContext keeps the toast tied to the app rather than to this
					// activity, which finishes on the next line.
					Toast.makeText(applicationContext, getString(R.string.save_pwd_success), Toast.LENGTH_SHORT).show()
					finish()
				}

				override fun onFailure(status: Int, message: String) {

					Log.d(TAG, "onFailure: " + status + " " + message)
					hideLoading()
					Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
				}

				override fun onError(message: String) {

					Log.d(TAG, "onError: " + message)
					hideLoading()
					Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
				}


			})
	}


	override fun initTitleBar() {

	}

	override fun initSubView() {

	}

}
