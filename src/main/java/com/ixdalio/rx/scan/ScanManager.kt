/*
 * Entry point for the scan feature: a caller hands in an Activity, the camera permission is
 * checked or requested, and once it is granted the scanner library opens with one shared callback
 * that routes each decoded string to a screen. The Activity is held only through a weak reference
 * in one object-wide field, so every later step re-reads it and silently stops if it has been
 * collected. The host Activity must forward its permission results to onRequestPermissionsResult,
 * which either reopens the scanner or offers the app settings page. Scanned text is sorted into
 * plain text, recognised link patterns, a verification token, a login action or a web page.
 */
package com.ixdalio.rx.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixdalio.rx.activity.WebActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.utils.AppShortcut
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.scankit.ScanKit
import com.ixdalio.scankit.ScanResult
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

object ScanManager {
    private const val TAG = "ScanManager"

    /**
     * Overwritten by every openScan call, so only the latest caller is remembered; the weak
     * reference keeps this singleton from holding a finished Activity alive.
     */
    private var weakActivity: WeakReference<Activity>? = null
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own camera request.
     */
    private const val REQUEST_CAMERA = 1913
    private const val QP_LOGIN_NAME = "login_name"

    fun openScan(activity: Activity) {
        weakActivity = WeakReference(activity)
        // 兼容Android6.0 检查权限
        if (Build.VERSION.SDK_INT >= 23) {
            this.openScanActivity()
        } else {
            // Below API 23 no runtime check is made; the callback is registered before the scanner
            // opens so its result has somewhere to go.
            ScanKit.setScanResult(scanResult)
            ScanKit.openScanActivity(activity)
        }
    }

    /**
     * Also called from onRequestPermissionsResult after a grant, so the permission is checked
     * again here rather than trusting the result array.
     */
    private fun openScanActivity() {
        val activity = weakActivity?.get() ?: return
        val context: Context = activity
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.d(TAG, "已经拥有权限，可以打开扫一扫")
            // The scan shortcut is kept only while the camera permission is held and is removed
            // whenever the permission is missing.
            AppShortcut.addShortcut(context, "SHORTCUT_SCAN")
            ScanKit.setScanResult(scanResult)
            ScanKit.openScanActivity(activity)
        } else {
            Log.d(TAG, "没有权限，显示授权请求")
            AppShortcut.removeShortcut(context, "SHORTCUT_SCAN")
            requestCameraPermission()
        }
    }

    private fun requestCameraPermission() {
        val activity = weakActivity?.get() ?: return
        // True after an earlier denial without "don't ask again", so an explanation dialog comes
        // first; otherwise the system prompt is requested straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.CAMERA
            )
        ) {
            Log.d(TAG, "之前请求过权限但被拒绝了")
            AlertDialog.Builder(activity).setMessage("扫一扫需要使用相机")
                .setPositiveButton("授权") { _, _ ->
                    Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                    // 这个方法会自动判断用户是否点击了不再询问，并且自动不会弹出权限获取框
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CAMERA
                    )
                }
                .setNegativeButton("不用了") { dialog, _ ->
                    Log.d(TAG, "用户放弃了授权")
                    dialog.dismiss()
                }
                .show()

        } else {
            Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA
            )
        }
    }

    /**
     * One callback instance serves both open paths; it reads weakActivity when a result arrives,
     * so results land on whichever Activity last called openScan.
     */
    private val scanResult = object : ScanResult() {
        override fun onScanResult(result: String) {
            parseScanResult(result)
        }

        private fun parseScanResult(result: String) {
            // Only http and https strings are treated as links; anything else, such as a plain
            // number, goes to the text result screen. The checks below run in order and the first
            // match wins.
            if (URLUtil.isNetworkUrl(result)) {
                val uri = Uri.parse(result)
                if (result.contains("weixin.qq.com/r/")) {
                    // 三种不同类型的微信二维码
                    showScanResult(tipsWeChat("公众号"))
                } else if (result.contains("weixin.qq.com/g/")) {
                    // 三种不同类型的微信二维码
                    showScanResult(tipsWeChat("群"))
                } else if (result.contains("u.wechat.com/")) {
                    // 三种不同类型的微信二维码
                    showScanResult(tipsWeChat("用户名片"))
                } else if (result.contains("qr/code")) {
                    weakActivity?.get()?.let {
                        // A missing uuid parameter becomes an empty token instead of skipping the
                        // verify screen; for example, "…/qr/code?uuid=abc" passes "abc".
                        val token = uri.getQueryParameter("uuid") ?: ""
                        ScanVerifyActivity.openActivity(it, token)
                    }
                } else if (uri.getQueryParameter("action") == "login") {
                    weakActivity?.get()?.let {
                        it.startActivity(Intent(it, ScanLoginActivity::class.java).putExtra(ScanLoginActivity.ACTION_URL, result))
                    }
                } else {
                    weakActivity?.get()?.let {
                        val context: Context = it
                        // Only the app's own pages get the login name; another host's page opens as scanned.
                        val uri = if (uri.host != Uri.parse(Network.h5Url).host) uri else uri.buildUpon()
                            .appendQueryParameter(QP_LOGIN_NAME, UserManager.getLoginName(context))
                            .build()
                        it.startActivity(
                            Intent(context, WebActivity::class.java)
                                .putExtra("Url", uri.toString())
                        )
                    }
                }
            } else {
                showScanResult(result)
            }

        }

        // Every non-link or tip result ends here; nothing opens if the Activity has already been
        // collected.
        private fun showScanResult(result: String) {
            weakActivity?.get()?.let {
                val intent = Intent(it, ScanResultActivity::class.java)
                intent.putExtra(ScanResultActivity.ARG_SHOW_TEXT, result)
                it.startActivity(intent)
            }
        }

        private fun tipsWeChat(source: String): String {
            return "这好像是一个微信" + source + "二维码，\n请使用微信扫一扫"
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA) { // 请求权限
            var hasGranted = false
            // Any single granted entry counts as granted; an empty grantResults array, as when the
            // request is interrupted, is treated as a denial.
            grantResults.forEach {
                if (it == PackageManager.PERMISSION_GRANTED) {
                    hasGranted = true
                    return@forEach
                }
            }
            if (hasGranted) {
                Log.d(TAG, "已授权，打开扫一扫")
                openScanActivity()
            } else {
                Log.d(TAG, "已拒绝，需要再次请求权限，弹出对话框提示用户开启")
                weakActivity?.get()?.let {
                    // Shown after a denial, pointing the user to this app's details page in system
                    // settings, where the permission can be turned on by hand.
                    AlertDialog.Builder(it).setMessage("请在设置-应用-权限中开启相机权限，以正常使用扫一扫功能")
                        .setPositiveButton("去设置") { _, _ ->
                            Log.d(TAG, "打开设置页面")
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            // A "package:<name>" URI selects this app's own details page.
                            intent.data = Uri.fromParts("package", it.packageName, null)
                            it.startActivity(intent)
                        }
                        .setNegativeButton("不用了") { dialog, _ ->
                            Log.d(TAG, "用户仍然放弃了授权")
                            dialog.dismiss()
                        }
                        .show()
                }
            }
        }
    }
}
