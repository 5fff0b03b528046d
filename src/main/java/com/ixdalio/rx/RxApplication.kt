package com.ixdalio.rx

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.ixdalio.adsmodule.AdsModule
import com.ixdalio.crashmodule.CrashHandler
import com.ixdalio.crashmodule.CrashModule
import com.ixdalio.mediakit.MediaKit
import com.ixdalio.qx.download.Download
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.rx.activity.WelcomeActivity
import com.ixdalio.rx.message.MessageDispatcher
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.app.Token
import com.ixdalio.rx.push.Push
import com.ixdalio.rx.push.PushMessageListener
import com.ixdalio.rx.utils.DirUtils
import com.ixdalio.rx.utils.HttpUtil
import com.ixdalio.rx.utils.PreferenceUtils
import com.ixdalio.rx.utils.UserManager
import com.ixdalio.rx.x5.X5
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import com.ixdalio.questionbank.adClick as qbAdClick
import com.ixdalio.questionbank.appApplication as qbApplication
import com.ixdalio.questionbank.isLogin as qbIsLogin
import com.ixdalio.questionbank.userAvatar as qbUserAvatar
import com.ixdalio.questionbank.userId as qbUserId
import com.ixdalio.questionbank.userNickName as qbUserNickName

/** The application: keeps the session token and wires the modules' hooks to the app. */
class RxApplication : Application() {

    companion object {
        private var app: RxApplication? = null
        private var token: Token? = null

        /** Set false when the welcome or course screen opens. */
        @JvmStatic
        var isBack = false

        /** Time of the first Back press on the main screen (back-to-exit); 0 = none pending. */
        @JvmStatic
        var quitTime = 0L

        @JvmStatic
        fun setToken(t: Token?) {
            token = t
        }

        /** The id of the session token; after a cold start the stored token. */
        @JvmStatic
        fun getTokenId(): String {
            if (token == null) app?.let { token = PreferenceUtils(it).getToken() }
            return token?.getId() ?: ""
        }
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        DirUtils.appFileDir = getExternalFilesDir(null) ?: filesDir

        qbUserId = { UserManager.getUserId(this) }
        qbUserNickName = { UserManager.getNickName(this) }
        qbUserAvatar = { UserManager.getAvatarUrl(this) }
        qbIsLogin = { a -> UserManager.isLogin(a) }
        qbAdClick = { ad, a -> WelcomeActivity.adClick(ad, a) }
        qbApplication = { this }

        PlanModuleKotlin.planToken = object : PlanModuleKotlin.PlanTokenListener {
            override fun getLoginName() = UserManager.getLoginName(this@RxApplication)
            override fun getSystemInfo() = ""
        }
        PlanModuleKotlin.adClickListener = object : PlanModuleKotlin.PlanAdClickListener {
            // from the application context every screen opens in a new task
            override fun adClick(adEntity: AdModel) = WelcomeActivity.adClick(adEntity, object : ContextWrapper(this@RxApplication) {
                override fun startActivity(intent: Intent) = super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            })
        }
        PlanModuleKotlin.getPlanAdsByNetListener = object : PlanModuleKotlin.GetPlanAdsByNetListener {
            override fun getAdsByNet() = WelcomeActivity.getAdByNet(this@RxApplication)
        }
        MediaKit.config(this)
        CrashModule.listener = object : CrashModule.AppListener {
            override fun getApp(): Application = this@RxApplication
        }
        CrashHandler.instance.init(this)
        AdsModule.init(this)
        Download.init(this)

        UserManager.checkNeedReLogin(this)
        GlobalCache.instance.platformId = PreferenceUtils(this).getPlatformId()
        Network.networkConfig.sharedPreferencesForApi = { getSharedPreferences("api_cache", Context.MODE_PRIVATE) }
        Network.networkConfig.setDefaultArgs {
            val uid = UserManager.getUserId(this)
            mapOf("user_id" to uid, "userId" to uid, "webPlatformId" to GlobalCache.instance.platformId.toString())
        }

        Push.initPush(this)
        Push.registerMessageListener(object : PushMessageListener {
            override fun onMessage(customContent: String) = MessageDispatcher.notificationMessage(this@RxApplication, customContent)
            // New push ids are kept by PushSetting and go with the next sync config; a sync from here
            // would show the update dialog on the application context.
            override fun onPushInfoUpdated() {}
        })

        X5.initX5(this, File(cacheDir, "x5"), object : X5.HttpDownloadListener {
            override fun doDownload(url: String, onStreamListener: X5.OnStreamListener) {
                HttpUtil.getClient().newCall(Request.Builder().url(url).build()).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) = onStreamListener.failed(-1)
                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body()
                        if (response.isSuccessful && body != null) onStreamListener.success(body.byteStream(), body.contentLength())
                        else { response.close(); onStreamListener.failed(response.code()) }
                    }
                })
            }
        })
    }
}
