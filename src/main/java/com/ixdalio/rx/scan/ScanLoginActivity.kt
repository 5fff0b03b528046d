/*
 * Confirmation screen for a scanned login link taken from the ACTION_URL extra. On start it shows
 * a spinner and reports the scan to the server with step=scan. Success reveals the user's avatar,
 * nickname and buttons; failure shows the message and closes the screen. Pressing login sends
 * step=login plus the login name and closes on success.
 */
package com.ixdalio.rx.scan

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.ixdalio.qx.R
import com.ixdalio.rx.network.scan.ApiScan
import com.ixdalio.rx.utils.UserManager
import com.longsichao.app.rx.base.image.BaseImage

class ScanLoginActivity : AppCompatActivity() {

    companion object {
        const val ACTION_URL = "ACTION_URL"
        private const val TAG = "ScanLoginActivity"

        private const val MSG_NOTICE_SCAN = 0
        private const val MSG_NOTICE_LOGIN = 1

        private const val QP_STEP = "step"
        private const val QV_SCAN = "scan"
        private const val QV_LOGIN = "login"
        private const val QP_LOGIN_NAME = "login_name"
    }

    /**
     * Empty until onCreate reads the extra. Both handler branches build on it, so messages must
     * only be sent after it is set.
     */
    internal var actionUri = ""

    /**
     * Built on the thread that creates the activity, the main thread, so both branches and their
     * view updates run there.
     */
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            MSG_NOTICE_SCAN -> {
                // appendQueryParameter keeps any existing query. For example, a link ending in
                // ?id=1 becomes ?id=1&step=scan.
                val noticeUrl = Uri.parse(actionUri).buildUpon().appendQueryParameter(QP_STEP, QV_SCAN).build().toString()
                Log.d(TAG, "扫描结果通知 $noticeUrl")
                ApiScan.scanLogin(noticeUrl, {
                    Log.d(TAG, "扫描结果通知完成")
                    // 刷新页面
                    showConfirm()
                }, { code, msg ->
                    Log.d(TAG, "扫描结果通知失败 >> $code >> $msg")
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    // With the scan unreported there is nothing to confirm, so the screen closes.
                    finish()
                })
                true
            }
            MSG_NOTICE_LOGIN -> {
                // Same base link, with step=login and the current login name from UserManager
                // added as login_name.
                val noticeUrl = Uri.parse(actionUri)
                        .buildUpon()
                        .appendQueryParameter(QP_STEP, QV_LOGIN)
                        .appendQueryParameter(QP_LOGIN_NAME, UserManager.getLoginName(this))
                        .build().toString()
                Log.d(TAG, "扫描登陆 $noticeUrl")
                ApiScan.scanLogin(noticeUrl, {
                    Log.d(TAG, "扫描登陆完成")
                    finish()
                }, { code, msg ->
                    Log.d(TAG, "扫描登陆失败 >> $code >> $msg")
                    // The screen stays open with its buttons visible, so the user can press login
                    // again.
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                })
                true
            }
            else -> false
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_login)
        actionUri = intent.getStringExtra(ACTION_URL) ?: ""
        // Covers both a missing extra, turned into "", and a whitespace-only one. The return skips
        // all view setup and the scan notice.
        if (actionUri.isBlank()) {
            Toast.makeText(this, R.string.label_scan_url_empty, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        findViewById<ImageView>(R.id.scan_close).setOnClickListener {
            finish()
        }

        BaseImage.setAvatar(UserManager.getAvatarUrl(this), findViewById(R.id.scan_user_avatar))
        findViewById<TextView>(R.id.scan_user_nick_name).text = UserManager.getNickName(this)

        findViewById<Button>(R.id.scan_login).setOnClickListener {
            handler.sendEmptyMessage(MSG_NOTICE_LOGIN)
        }
        findViewById<Button>(R.id.scan_cancel_login).setOnClickListener {
            finish()
        }

        // The login button stays hidden until the scan notice succeeds, so step=login cannot be
        // sent before step=scan.
        showLoading()

        // The message is queued, so the scan request starts after onCreate has finished.
        handler.sendEmptyMessage(MSG_NOTICE_SCAN)
    }

    private fun showLoading() {
        findViewById<ProgressBar>(R.id.scan_loading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.scan_user_avatar).visibility = View.GONE
        findViewById<TextView>(R.id.scan_user_nick_name).visibility = View.GONE
        findViewById<TextView>(R.id.scan_tip).visibility = View.GONE
        findViewById<Button>(R.id.scan_login).visibility = View.GONE
        findViewById<Button>(R.id.scan_cancel_login).visibility = View.GONE
    }

    /**
     * Called from the scan-success callback; it reverses showLoading view for view.
     */
    internal fun showConfirm() {
        findViewById<ProgressBar>(R.id.scan_loading).visibility = View.GONE
        findViewById<ImageView>(R.id.scan_user_avatar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scan_user_nick_name).visibility = View.VISIBLE
        findViewById<TextView>(R.id.scan_tip).visibility = View.VISIBLE
        findViewById<Button>(R.id.scan_login).visibility = View.VISIBLE
        findViewById<Button>(R.id.scan_cancel_login).visibility = View.VISIBLE
    }
}
