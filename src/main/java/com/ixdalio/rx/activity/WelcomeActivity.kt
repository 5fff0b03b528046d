/*
 * The welcome screen runs a configuration and update sync each time it resumes, then routes to the
 * ad screen or the main screen, or shows a protocol dialog. onCreate installs the static handler
 * and starts ad loading. onResume calls initSyncConfig, which posts handler message 0 after one
 * second when the stored token is still fresh; otherwise it calls syncConfig, whose failure,
 * error, no-update and cancel callbacks post message 0. The companion also throttles ad fetching
 * to once per minute and turns an ad's type into a destination. The static mHandler must be set by
 * onCreate before the sync is called with isFromWelcome true.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.adsmodule.AdsUtil
import com.ixdalio.qx.R
import com.ixdalio.rx.RxApplication
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd
import com.ixdalio.rx.network.app.ApiApp
import com.ixdalio.rx.network.app.LatestVersion
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.push.PushSetting
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.PkgTool
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UpdateUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.dialog.ProtocolClickListener
import com.ixdalio.rx.dialog.ProtocolDialog
import com.umeng.analytics.MobclickAgent
import java.util.Date

class WelcomeActivity : AppCompatActivity() {

    private lateinit var context: Context
    /**
     * This is true from onPause until the next onResume. While it is true, the handler and the
     * dialog callback do not navigate, so a delayed message that arrives while paused does nothing
     * and the next onResume posts a new one.
     */
    private var isBackground = false
    /**
     * The handler keeps this reference so that it does not open a second dialog while one is
     * already showing.
     */
    private var protocolDialog: ProtocolDialog? = null

    companion object {

        private const val TAG = "WelcomeActivity"

        /**
         * This is static and shared, and it is dereferenced with !! in the companion, so the
         * callers that pass isFromWelcome true depend on onCreate having assigned it.
         */
        var mHandler: Handler? = null

        fun initSyncConfig(context: Context, isFromWelcome: Boolean) {
            val token = PreferenceUtils(context).getToken()
            var syncDo = true
            if (token != null) {
                // Both times are cut to whole seconds, and savetime is treated as milliseconds.
                // For example, saved at 1,000,000 ms and now 4,500,000 ms gives 4500 - 1000 = 3500
                // s elapsed. With expires 3600 the token is fresh, so the sync is skipped. A null
                // token always syncs.
                if (((Date().time / 1000) - (token.getSavetime() / 1000) < token.getExpires())) {
                    syncDo = false
                    if (isFromWelcome) {
                        mHandler!!.sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }
            if (syncDo) {
                syncConfig(context, isFromWelcome)
            }
        }

        /**
         * The login name, the value 1007, the channel meta value and the two push identifiers go
         * to the server. On success, the returned Token and LatestVersion are passed to
         * UpdateUtils, and the handler is messaged only when isFromWelcome is true.
         */
        private fun syncConfig(context: Context, isFromWelcome: Boolean) {
            val channelId = PkgTool.getMetaValue(context, "UMENG_CHANNEL")
            val client_id = PushSetting().getChannelId(context)
            val device_token = PushSetting().getUserId(context)
            ApiApp.syncConfig(
                context,
                UserManager.getLoginName(context),
                1007,
                channelId,
                client_id,
                device_token, object : Network.OnResponseModel2Listener<Token, LatestVersion> {
                    override fun onSuccess(model1: Token, model2: LatestVersion) {
                        UpdateUtils.getInstance()
                            .showUpdate(context, false, object : UpdateUtils.CheckUpdateListener {
                                override fun hasUpdate(hasUpdate: Boolean) { // 如果没有更新，进入首页，版本有更新但用户拒绝更新也进入首页
                                    // When hasUpdate is true this callback posts nothing, so
                                    // routing then comes only from cancelUpdate.
                                    if (!hasUpdate && isFromWelcome) {
                                        mHandler!!.sendEmptyMessage(0)
                                    }
                                }

                                override fun cancelUpdate() {
                                    if (isFromWelcome) {
                                        mHandler!!.sendEmptyMessage(0)
                                    }
                                }
                            }, 1007, model2, model1)
                    }

                    override fun onFailure(status: Int, message: String) {
                        Log.d(TAG, "onFailure: $status $message")
                        if (isFromWelcome) {
                            mHandler!!.sendEmptyMessage(0)
                        }
                    }

                    override fun onError(message: String) {
                        Log.d(TAG, "onError: $message")
                        if (isFromWelcome) {
                            mHandler!!.sendEmptyMessage(0)
                        }
                    }
                })
        }

        /**
         * This holds the start time in milliseconds of the last fetch and is shared by every
         * caller. Its value of zero lets the first call through.
         */
        private var adTimestamp = 0L

        fun getAdByNet(context: Context) {
            // The window is 60,000 ms, so a call made 30 s after the previous one returns without
            // any requests. The timestamp is set before the requests finish, so a failed fetch
            // also blocks retries for a minute.
            if (System.currentTimeMillis() - adTimestamp < 1 * 60 * 1000) {
                return
            }
            adTimestamp = System.currentTimeMillis()
            val preferenceUtils = com.ixdalio.adsmodule.PreferenceUtils(context)
            ApiAd.getAds(
                { data ->
                    preferenceUtils.saveAdsList(data)
                    // The whole list is saved first and then reparsed into AdsUtil, which replaces
                    // the data the welcome routing reads.
                    AdsUtil.parseAdsDatas()
                },
                { code, message ->
                    ToastUtils.showToast(context, "$code $message")
                }
            )
            val userId = UserManager.getUserId(context)
            val loginName = UserManager.getLoginName(context)
            ApiAd.categoryAd(
                userId, loginName,
                { data: List<AdModel> ->
                    if (!data.isEmpty()) {
                        preferenceUtils.saveCourseCategoryAdsList(data)
                        AdsUtil.parseCourseCategoryAdsData()
                    }
                },
                { errorCode, msg ->
                    Log.w(TAG, "$errorCode $msg")
                }
            )
        }

        fun adClick(adEntity: AdModel, context: Context) {
            val type = adEntity.getType()
            // A null or blank type returns before the click count, so such ads are never counted.
            if (type.isNullOrBlank()) return
            if ("external_url" == type) {
                //web页面
                try {
                    // Only this branch is wrapped. A malformed address, or no app able to handle
                    // the view intent, ends in a toast instead of navigation.
                    val uriBuilder = Uri.parse(adEntity.getBusinessData()).buildUpon()
                    uriBuilder.appendQueryParameter("login_name", UserManager.getLoginName(context))
                    val url = uriBuilder.build()
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setData(url)
                    context.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    ToastUtils.showToast(context, "地址异常")
                }
            } else if ("course" == type || "course_package" == type) {
                //课程
                context.startActivity(
                    Intent(context, TaoCourseInfoActivity::class.java)
                        .putExtra("course_id", adEntity.getBusinessData())
                        .putExtra("title", adEntity.getTitle())
                        .putExtra("from", "recommend|${adEntity.getLocation()}")
                )
            } else if ("internal_url" == type) {
                //内部跳转外部链接
                val uriBuilder = Uri.parse(adEntity.getBusinessData()).buildUpon()
                uriBuilder.appendQueryParameter("login_name", UserManager.getLoginName(context))

                val url = uriBuilder.build()
                context.startActivity(
                    Intent(context, WebActivity::class.java)
                        .putExtra("Url", url.toString())
                )
            } else if ("category" == type) {
                //栏目页
                val intent = Intent()
                intent.setClass(context, CourseListActivity::class.java)
                intent.putExtra("CategoryId", adEntity.getBusinessData())
                intent.putExtra("CategoryName", adEntity.getTitle())
                intent.putExtra("from", "recommend|${adEntity.getLocation()}")
                context.startActivity(intent)
            } else if ("topic" == type) {
                //专题页
                context.startActivity(
                    Intent(context, TopicInfoActivity::class.java)
                        .putExtra("topic_id", adEntity.getBusinessData())
                        .putExtra("from", "recommend|${adEntity.getLocation()}")
                )
            }
            // The click is counted after the navigation attempt for every non-blank type. This
            // includes unknown types that open nothing and external links that failed.
            if (!TextUtils.isEmpty(adEntity.getId())) {
                ApiAd.count(adEntity.getId()!!)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        context = this
        RxApplication.isBack = false
        // The callback ignores the message code, so any message sent to mHandler triggers routing.
        // Returning true marks the message as handled.
        mHandler = Handler {
            // Direct routing needs both the accepted protocol flag and a stored last version equal
            // to 1007. Otherwise the protocol dialog is offered.
            if (PreferenceUtils(this).getProtocol()
                && (PreferenceUtils(this).getLastVersion() == 1007)
            ) {
                if (!isBackground) {
                    // A non-empty fullscreen ad list sends the user to the ad screen with a custom
                    // transition; otherwise the user goes straight to the main screen.
                    if (AdsUtil.fullscreenAd.size > 0) {
                        startActivity(Intent(context, AdActivity::class.java))
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_out)
                    } else {
                        startActivity(Intent(context, MainActivity::class.java))
                    }
                    finish()
                }
            } else if (!isBackground && !isFinishing && protocolDialog?.isShowing != true) {
                val hintDialog = ProtocolDialog(this,
                    object : ProtocolClickListener {
                        override fun protocolClick() {
                            // This repeats the handler's routing once the user confirms. The
                            // isBackground check still applies, because the click can arrive after
                            // the activity has paused.
                            if (!isBackground) {
                                if (AdsUtil.fullscreenAd.size > 0) {
                                    startActivity(Intent(context, AdActivity::class.java))
                                    overridePendingTransition(R.anim.activity_enter, R.anim.activity_out)
                                } else {
                                    startActivity(Intent(context, MainActivity::class.java))
                                }
                                finish()
                            }

                        }
                    })
                protocolDialog = hintDialog
                hintDialog.showDialog()
            }
            true
        }
        // Cached ads are parsed synchronously, so fullscreenAd already holds saved data when the
        // first routing message arrives, before the network fetch completes.
        AdsUtil.parseAdsDatas()
        getAdByNet(context)
    }

    override fun onPause() {
        super.onPause()
        isBackground = true
        MobclickAgent.onPageEnd("欢迎页")
        RXAnalyties.onPause(this, "欢迎页")
    }

    override fun onResume() {
        super.onResume()
        RxApplication.quitTime = 0
        isBackground = false
        // Every resume starts a new sync, and each sync ends in one routing message when
        // isFromWelcome is true.
        initSyncConfig(this, true)
        MobclickAgent.onPageStart("欢迎页")
        RXAnalyties.onResume(this, "欢迎页")
    }
}
