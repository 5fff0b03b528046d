/*
 * Runs the share flow: it checks storage permission, fetches a share link from ApiQuestionBank and
 * opens a social share board for it. checkPermissionForShare stores the activity (weakly) and the
 * subject and record ids in object-wide fields. openSharePermission, requestStorePermission and
 * onRequestPermissionsResult read those fields back later, so a new call overwrites any pending
 * one. Once permission is granted, or on systems older than Android 6.0, getShareUrl obtains url,
 * title and content and toShare presents the board. After a permission request, the flow only
 * continues if the result is passed to onRequestPermissionsResult.
 */
package com.ixdalio.questionbank.utils

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixdalio.questionbank.R
import com.ixdalio.rx.network.questionbank.ApiQuestionBank
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

object ShareUtil {


    /**
     * This is the network step, and it does no permission check itself. An empty recordId is
     * passed through unchanged. A failed request only logs, so the user sees nothing.
     */
    fun getShareUrl(activity: Activity, subjectId: String, recordId: String = "") {
        ApiQuestionBank.getShareUrl(subjectId, recordId, {
            // Opening the board is moved to the UI thread, whatever thread the success callback
            // arrives on.
            activity.runOnUiThread {
                toShare(activity, it.url, it.content, it.title)
            }
        }, { code, msg ->
            Log.d("share", "$code$msg")
        })
    }

    /**
     * Builds a share board limited to five platforms. Nothing is shared until the user picks one,
     * which triggers the click callback below.
     */
    private fun toShare(activity: Activity, url: String, content: String, title: String) {
        val shareBoardConfig = ShareAction(activity).setDisplayList(
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
        )
        shareBoardConfig.setShareboardclickCallback { snsPlatform, share_media ->
            share_media?.let {
                val image = UMImage(activity, R.drawable.ic_launcher_share)
                //图片资源

                val web = UMWeb(url) //连接地址
                web.description = content
                web.title = title //标题
                web.setThumb(image) //缩略图
                // A separate ShareAction, not the board's own, carries the web link with its
                // thumbnail, title and description to the chosen platform.
                val shareAction = ShareAction(activity).setPlatform(share_media).withMedia(web)
                shareAction.setCallback(object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA) {

                    }

                    override fun onResult(share_media: SHARE_MEDIA) {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show()
                    }

                    override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                        // An error message containing "2008" gets its own toast and suppresses the
                        // generic failure toast. A null throwable or message falls through to the
                        // generic toast.
                        var isNotInstall = false
                        throwable?.message?.let {
                            if (it.contains("2008")) {
                                Toast.makeText(
                                    activity, "分享失败,未安装应用",
                                    Toast.LENGTH_LONG
                                ).show()
                                isNotInstall = true
                            }
                        }
                        if (!isNotInstall) {
                            Toast.makeText(
                                activity, "分享失败",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onCancel(share_media: SHARE_MEDIA) {
                        Toast.makeText(activity, "取消分享", Toast.LENGTH_LONG).show()
                    }
                })
                shareAction.share()
            }
        }
        shareBoardConfig.open()
    }

    private const val TAG = "sharePermission"

    /**
     * The activity is held weakly so a finished activity can be collected; every later step does
     * nothing once it is gone.
     */
    private var weakActivity: WeakReference<Activity>? = null

    /**
     * These ids are kept between the permission request and its result, because the system
     * callback carries no share arguments.
     */
    private var subjectId: String = ""
    private var recordId: String = ""

    fun checkPermissionForShare(activity: Activity, subjectId: String, recordId: String = "") {
        weakActivity = WeakReference(activity)
        ShareUtil.subjectId = subjectId
        ShareUtil.recordId = recordId
        // Before Android 6.0, permissions are granted at install, so the request is skipped and
        // the link is fetched at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断当前系统是不是Android6.0
            openSharePermission()
        } else {
            getShareUrl(activity, subjectId, recordId)
        }
    }

    private fun openSharePermission() {
        // This returns silently if the activity has already been collected.
        weakActivity?.get()?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "已经拥有权限，可以分享")
                getShareUrl(it, subjectId, recordId)
            } else {
                Log.d(TAG, "没有权限，显示授权请求")
                requestStorePermission()
            }
        }
    }

    private fun requestStorePermission() {
        weakActivity?.get()?.let {
            // This is true after an earlier denial without "don't ask again", so an explanatory
            // dialog is shown first; otherwise the system dialog is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(it,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d(TAG, "之前请求过权限但被拒绝了")
                AlertDialog.Builder(it)//提示框
                    .setMessage("分享需要使用存储")
                    .setPositiveButton("授权", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                            // Request code 123 must match the case handled in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(
                                it, arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE), 123)
                        }
                    })
                    .setNegativeButton("不用了", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            Log.d(TAG, "用户放弃了授权")
                            dialog?.dismiss()
                        }
                    })
                    .show()
            } else {
                Log.d(TAG, "点击授权按钮开始调用系统授权对话框")
                ActivityCompat.requestPermissions(
                    it, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE), 123)
            }
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Other request codes are ignored.
        when (requestCode) {
            123 -> {
                var isResultSuccess = false
                // Any granted entry counts as success. An empty result array leaves the flag false
                // and leads to the settings dialog.
                grantResults.forEach {//判断是否有任一项已授权
                    if (it == PackageManager.PERMISSION_GRANTED) {
                        isResultSuccess = true
                        return@forEach
                    }
                }
                if (isResultSuccess) {//已获得授权
                    Log.d(TAG, "已授权")
                    weakActivity?.get()?.let {
                        getShareUrl(it, subjectId, recordId)
                    }
                } else {//未获得授权，提示用户去设置中开启
                    Log.d(TAG, "已拒绝，需要再次请求权限，弹出对话框提示用户开启")
                    // Offers to open the app's page in system settings, since the system dialog
                    // may no longer appear after repeated denials.
                    weakActivity?.get()?.let {
                        AlertDialog.Builder(it)
                            .setMessage("请在设置-应用-权限中开启存储权限，以正常使用分享功能")
                            .setPositiveButton("去设置",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        Log.d(TAG, "打开设置页面")
                                        val intent = Intent()
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // The package URI points the settings screen at this app's
                                        // own details page.
                                        val uri = Uri.fromParts("package", it.packageName, null)
                                        intent.data = uri
                                        it.startActivity(intent)
                                    }
                                })
                            .setNegativeButton("不用了", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    Log.d(TAG, "用户仍然放弃了授权")
                                    dialog?.dismiss()
                                }
                            })
                            .show()
                    }
                }
            }
        }
    }
}
