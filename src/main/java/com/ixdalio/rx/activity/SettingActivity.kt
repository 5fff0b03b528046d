/*
 * Wires each settings row to its action. The push switch mirrors and updates the push state. The
 * version row shows the installed version name and calls checkUpdate, and the about and privacy
 * rows open the agreement viewer with 9992 and 9993. Logout clears the stored user, broadcasts
 * LOGOUT_ACTION and closes the screen. checkUpdate sends the login name, build code 1007, channel
 * and push ids to the config call and hands the token and version it returns to the update dialog.
 */
package com.ixdalio.rx.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.LatestVersion
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.push.Push
import com.ixdalio.rx.push.PushSetting
import com.ixdalio.rx.utils.PkgTool
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UpdateUtils
import com.ixdalio.rx.utils.UserManager

/** Settings: push messages on/off, change password, check for a new version, about, log out. */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.common_title_tv).text = "设置"
        findViewById<View>(R.id.common_back_ib).setOnClickListener { finish() }

        val push = findViewById<SwitchCompat>(R.id.setting_push)
        // The switch gets its starting state before its listener is attached, so this initial
        // value does not call Push.updateStatus.
        push.isChecked = PushSetting().isAvailable(this)
        push.setOnCheckedChangeListener { _, checked -> Push.updateStatus(this, checked) }

        findViewById<View>(R.id.setting_change_password).setOnClickListener {
            // When no one is logged in, a tap on this row does nothing.
            if (UserManager.isLogin(this)) startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        // A failed lookup or a null version name gives an empty string, so the row then shows only
        // " (1007)"; otherwise it shows the version name followed by "(1007)".
        val version = runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: ""
        findViewById<TextView>(R.id.setting_version).text = "$version (1007)"
        findViewById<View>(R.id.setting_check_update).setOnClickListener { checkUpdate() }
        findViewById<View>(R.id.setting_about).setOnClickListener {
            startActivity(Intent(this, ProcotolActivity::class.java).putExtra("ProtocolType", 9992))
        }
        findViewById<View>(R.id.setting_privacy).setOnClickListener {
            startActivity(Intent(this, ProcotolActivity::class.java).putExtra("ProtocolType", 9993))
        }
        val logout = findViewById<View>(R.id.setting_logout)
        // The logout row is hidden when getLoginName returns an empty string.
        logout.visibility = if (UserManager.getLoginName(this).isEmpty()) View.GONE else View.VISIBLE
        logout.setOnClickListener {
            // User data is cleared first, then LOGOUT_ACTION is broadcast to any component
            // listening for it.
            UserManager.clearUser(this)
            sendBroadcast(Intent("LOGOUT_ACTION"))
            // A failure while clearing the media progress records is printed and ignored, so the
            // logout still completes.
            try {
                MediaKit.clearProgressRecord()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ToastUtils.showToast(this, "已退出登录")
            finish()
        }
    }

    /** Asks the server for the latest version and shows the update dialog, or "已经是最新版本.". */
    private fun checkUpdate() {
        // 1007 is passed both here and to showUpdate, the same code that appears on the version
        // row.
        ApiApp.syncConfig(this, UserManager.getLoginName(this), 1007, PkgTool.getMetaValue(this, "UMENG_CHANNEL"),
            PushSetting().getChannelId(this), PushSetting().getUserId(this),
            object : Network.OnResponseModel2Listener<Token, LatestVersion> {
                override fun onSuccess(model1: Token, model2: LatestVersion) {
                    // Both listener callbacks are empty, so this screen does nothing further when
                    // an update is found or cancelled.
                    UpdateUtils.getInstance().showUpdate(this@SettingActivity, true, object : UpdateUtils.CheckUpdateListener {
                        override fun hasUpdate(hasUpdate: Boolean) {}
                        override fun cancelUpdate() {}
                    }, 1007, model2, model1)
                }

                // Failures and errors only show the message text.
                override fun onFailure(status: Int, message: String) = ToastUtils.showToast(this@SettingActivity, message)
                override fun onError(message: String) = ToastUtils.showToast(this@SettingActivity, message)
            })
    }
}
