/*
 * Runs the sign-in screen: it loads a list of platform areas into a spinner, checks the typed
 * credentials, sends a sign-in request, and then sends the user to real-name authentication or
 * face login depending on the returned user. GlobalCache holds the chosen platform id. The spinner
 * writes it, and a successful sign-in reads it into the default network arguments and saves it so
 * the next visit preselects the same area. The user is stored through UserManager only after the
 * follow-up step succeeds, not when the sign-in response arrives. onActivityResult and the
 * face-login callback both finish the screen.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.qx.R
import com.ixdalio.rx.GlobalCache
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.PlatformIdModel
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.Tool
import com.ixdalio.rx.utils.UserManager
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.activity_login.*

import java.util.ArrayList

class LoginActivity : AppCompatActivity() {

    private lateinit var preferenceUtils: PreferenceUtils

    /**
     * Holds the last sign-in response. faceLogin and onActivityResult read it after the first
     * callback has returned.
     */
    var userInfoModel: UserInfoModel? = null

    private lateinit var platformIdAdapter: SpinnerAdapter

    companion object {
        private const val TAG = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The progress bar starts hidden. requestLogin shows it and each callback hides it again.
        findViewById<View>(R.id.progressbar_login).visibility = View.GONE

        // The keyboard's Done action, or IME_NULL (which hardware Enter usually sends), triggers
        // the same checks as tapping the button. Returning true consumes the event.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                sign_in_button.callOnClick()
                return@OnEditorActionListener true
            }
            false
        })
        preferenceUtils = PreferenceUtils(this)
        // Sets a starting platform id so login has a value even if the area list never loads or no
        // row is picked.
        GlobalCache.getInstance().platformId = 33

        setupClick()
        requestPlatformIds()
    }

    /**
     * The area names are kept in response order as the spinner rows. platformIdMap maps each name
     * to its id. If two areas share a name, both rows map to the id stored last.
     */
    internal var platformIds = ArrayList<String>()
    internal var platformIdMap = mutableMapOf<String, Int>()
    /**
     * Does nothing while the list is empty. A saved id of 0 means no earlier choice, so the
     * spinner is left on its first row. Example: areas A and B with ids 3 and 5 and a saved id of
     * 5 select row 1.
     */
    fun initPlatformIdSpinner() {
        if (platformIds.size > 0) {
            platformIdAdapter = ArrayAdapter(this, R.layout.platform_id_view, platformIds)
            loginSpinner.adapter = platformIdAdapter
            for (i in platformIds.indices) {
                if (preferenceUtils.getPlatformId() != 0) {
                    if (platformIdMap.get(platformIds.get(i)) == preferenceUtils.getPlatformId()) {
                        loginSpinner.setSelection(i)
                        break
                    }
                }
            }
            loginSpinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(selectedItemView: AdapterView<*>?, selectedItemView1: View?, position: Int, id: Long) {
                        // A row whose name has no id leaves GlobalCache unchanged.
                        platformIdMap[platformIds[position]]?.run {
                            GlobalCache.getInstance().platformId = this
                        }
                    }


                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }
        }
    }

    private fun requestPlatformIds() {
        ApiUser.platformIds(object : Network.OnResponseModelListener<PlatformIdModel> {
            override fun onSuccess(model: PlatformIdModel?) {

                // Clearing first keeps a repeated response from adding the same areas twice. A
                // null model or null data leaves the lists empty, so the spinner is not set up.
                platformIds.clear()
                platformIdMap.clear()
                model?.run {
                    data?.run {
                        for (platform in this) {
                            platformIds.add(platform.area)
                            platformIdMap.put(platform.area, platform.id)
                        }
                    }
                }

                // Building the adapter touches views, so it is posted to the UI thread.
                runOnUiThread { initPlatformIdSpinner() }

            }

            override fun onFailure(status: Int, message: String) {
                ToastUtils.showToast(this@LoginActivity, message)
            }

            override fun onError(message: String) {
                ToastUtils.showToast(this@LoginActivity, message)
            }
        })
    }

    private fun setupClick() {
        sign_in_button.setOnClickListener {
            RXAnalyties.onEvent(this@LoginActivity, it, "LOGIN")
            // Trimming removes spaces and control characters (every char up to ' ') from both
            // ends. The checks then run in order, and the first failure marks its field, focuses
            // it and stops before any request is sent.
            val username = user_name.text.toString().trim { it <= ' ' }
            val passWord = password.text.toString().trim { it <= ' ' }
            if (username.isBlank()) {
                user_name.error = getString(R.string.forgot_username_null_tip)
                user_name.requestFocus()
                return@setOnClickListener
            }
            // A true result from Tool.isStringlegal rejects the username.
            if (Tool.isStringlegal(username)) {
                user_name.error = getString(R.string.forgot_username_ilegel_tip)
                user_name.requestFocus()
                return@setOnClickListener
            } else if (passWord.isBlank()) {
                password.error = getString(R.string.forgot_password_null_tip)
                password.requestFocus()
                return@setOnClickListener
            }
            hideSoftInput()
            requestLogin(username, passWord)
        }
        visitor.setOnClickListener {
            // Closes the screen without signing in.
            finish()
        }

        registerButton.setOnClickListener {
            var intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            // The login screen is finished here. Forgot-password below keeps it on the back stack
            // instead.
            finish()
        }

        forgotPassButton.setOnClickListener {
            var intent = Intent(this, VerifyActivity::class.java)
            startActivity(intent)
        }
    }

    private fun hideSoftInput() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        currentFocus?.run {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    private fun goToRealNameAuth(realName: String?, idCard: String?) {
        // 17 is the code used for the real-name authentication round trip
        startActivityForResult(
                Intent(this, RealNameAuthActivity::class.java)
                        .putExtra("realName", realName)
                        .putExtra("idCard", idCard),
                17)
    }

    /**
     * Completion is detected by resultCode 17 alone, and requestCode is not checked. When
     * userInfoModel is null, the success toast and finish still happen, but no user is saved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 17) {
            userInfoModel?.run {
                isGatherFace = 1
                UserManager.setUser(this@LoginActivity, this)
            }
            Toast.makeText(this, getText(R.string.login_success), Toast.LENGTH_SHORT)
                .show()
            finish()
        }
    }

    /**
     * Works from the userInfoModel field. If the face check passes, the user is saved only when no
     * update is needed. Otherwise UserSureActivity receives the login and nick names and nothing
     * is saved.
     */
    private fun faceLogin(model: UserInfoModel) {

        FaceKit.login(this) {
            if (it) {
                userInfoModel?.run {
                    if (!isNeedUpdate) {
                        UserManager.setUser(this@LoginActivity, this)
                        if (!this.isUpdateTitle) {
                            startActivity(Intent(this@LoginActivity, UserTitleActivity::class.java))
                        }
                        finish()
                        // Sent after finish(), so other receivers learn of the login while this
                        // screen is closing.
                        sendBroadcast(Intent("LOGIN_ACTION"))
                    } else {
                        val intent = Intent(this@LoginActivity, UserSureActivity::class.java)
                        intent.putExtra("LOGIN_NAME", loginName)
                        intent.putExtra("NIKE_NAME", nickName)
                        startActivity(intent)
                        finish()
                    }
                }
            } else {
                // A failed face check rebuilds the default arguments from the id UserManager
                // returns, not from the account that just signed in.
                Network.getNetworkConfig().setDefaultArgs {
                    val userId = UserManager.getUserId(this)
                    hashMapOf("user_id" to userId, "userId" to userId, "webPlatformId" to GlobalCache.getInstance().platformId.toString())
                }
            }
        }
    }

    private fun requestLogin(login_name: String, password: String) {
        // Disabling the button blocks duplicate submissions. Each of the three callbacks restores
        // both the button and the progress bar.
        progressbar_login.visibility = View.VISIBLE
        sign_in_button.isClickable = false

        ApiUser.signIn("", login_name, password, object : Network.OnResponseModelListener<UserInfoModel> {
            override fun onSuccess(model: UserInfoModel?) {
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true

                userInfoModel = model
                // A null model or id gives an empty user id. It is sent under both key spellings
                // along with the current platform id.
                val userId = userInfoModel?.id ?: ""
                Network.getNetworkConfig().setDefaultArgs {
                    hashMapOf("user_id" to userId, "userId" to userId, "webPlatformId" to GlobalCache.getInstance().platformId.toString())
                }
                // Saving the id lets initPlatformIdSpinner preselect this area on the next launch.
                preferenceUtils.savePlatformId(GlobalCache.getInstance().platformId)
                userInfoModel?.run {
                    // 0 sends the user to real-name authentication and 1 to face login. Any other
                    // value, or a null model, leaves the user on this screen with the button
                    // enabled again.
                    when (isGatherFace) {
                        0 -> {
                            goToRealNameAuth(realName, idCard)
                        }
                        1 -> {
                            faceLogin(this)
                        }
                    }
                }
            }


            override fun onFailure(status: Int, message: String) {
                Log.d(TAG, "onFailure: $status $message")
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true
                ToastUtils.showToast(this@LoginActivity, message)

            }

            override fun onError(message: String) {
                Log.d(TAG, "onFailure: $message")
                progressbar_login.visibility = View.GONE
                sign_in_button.isClickable = true
                ToastUtils.showToast(this@LoginActivity, message)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Page start and end are reported to both analytics clients under the same page name. Each
        // start in onResume is paired with an end in onPause.
        MobclickAgent.onPageStart("登录页")
        RXAnalyties.onResume(this, "登录页")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("登录页")
        RXAnalyties.onPause(this, "登录页")

    }

}
