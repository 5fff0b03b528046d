/*
 * Keeps the signed-in user's profile in memory, backed by a string stored through PreferenceUtils.
 * getUser fills the cache lazily by parsing that string with Gson, and the small getters read its
 * fields, returning an empty string or an empty list when a field is null. getLoginName can also
 * start a profile refresh through ApiUser.info when the mobile number is not validated. If the
 * refreshed profile is still unvalidated, it opens MobileValidActivity. isLogin shows a login
 * dialog when there is no login name, and checkNeedReLogin wipes the stored user once for old
 * record versions.
 */
package com.ixdalio.rx.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.activity.MobileValidActivity
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.user.ApiUser
import com.ixdalio.rx.network.user.UserModel
import com.ixdalio.rx.network.user.UserModel.AccountList
import com.ixdalio.rx.network.user.UserModel.PlatformIdsModel
import com.ixdalio.rx.network.user.UserModel.UserInfoModel
import com.ixdalio.rx.view.LoginPopMenuNew
import com.google.gson.Gson

object UserManager {

    /**
     * A null value means the profile has not been loaded yet. clearUser puts it back to null.
     */
    private var userInfoModel: UserInfoModel? = null

    /**
     * This flag keeps getLoginName from starting another info request while one is pending. It
     * stays true after a success, so no further refresh is sent, but failure or error reset it so
     * the next call retries.
     */
    var isGetInfo = false

    fun clearUser(context: Context) {
        userInfoModel = null
        // After an empty string is saved, getUser returns a fresh empty UserInfoModel on its next
        // call.
        PreferenceUtils(context).saveUserInfo("")
    }

    fun setUser(context: Context, model: UserInfoModel) {
        userInfoModel = model
        PreferenceUtils(context).saveUserInfo(model.toString())
    }

    /**
     * When nothing is stored, a new empty model is returned and not cached, so each such call
     * builds a new one. A stored string is parsed and cached, and a null parse result falls back
     * to an empty model.
     */
    fun getUser(context: Context) =
        userInfoModel ?: PreferenceUtils(context).getUserInfo().let {
            if (TextUtils.isEmpty(it)) UserInfoModel() else {
                userInfoModel = Gson().fromJson(it, UserInfoModel::class.java)
                userInfoModel ?: UserInfoModel()
            }
        }

    fun getLoginName(context: Context) =
        getUser(context).loginName.let {
            // A blank login name returns "" without any network request.
            if (it.isNullOrBlank()) "" else {
                if (!getMobileValid(context) && !isGetInfo) {
                    isGetInfo = true
                    ApiUser.info(it, object : Network.OnResponseModelListener<UserModel> {
                        override fun onSuccess(model: UserModel?) {
                            model?.userInfo?.let { userInfo -> UserManager.setUser(context, userInfo) }
                            if (!getMobileValid(context)) {
                                // The activity start runs through a Handler on the current
                                // thread's looper rather than inline. It happens only when context
                                // is an Activity.
                                Handler(Handler.Callback {
                                    val intent = Intent(context, MobileValidActivity::class.java)
                                    if (context is Activity) {
                                        context.startActivity(intent)
                                    }
                                    true
                                }).sendEmptyMessage(0)
                            }
                        }

                        override fun onFailure(status: Int, message: String) {
                            isGetInfo = false
                        }

                        override fun onError(message: String) {
                            isGetInfo = false
                        }
                    })
                }
                // The cached login name is returned right away. Any refresh updates the cache
                // later, when its callback runs.
                it
            }
        }

    fun getUserId(context: Context) = getUser(context).id ?: ""

    fun getNickName(context: Context) = getUser(context).nickName ?: ""

    fun getRealName(context: Context) = getUser(context).realName ?: ""

    fun getSex(context: Context) = getUser(context).sex ?: ""

    fun getAvatarUrl(context: Context) = getUser(context).avatarUrl ?: ""

    fun getSignature(context: Context) = getUser(context).signature ?: ""

    fun getMobile(context: Context) = getUser(context).mobile ?: ""

    fun isInternal(context: Context) = getUser(context).isInternal

    fun getMobileValid(context: Context) = getUser(context).isMobileValid

    fun getAccountList(context: Context): List<AccountList> =
        getUser(context).accountList ?: ArrayList()

    fun getActivePlatform(context: Context) = getUser(context).activePlatform ?: ""

    fun getPlatform(context: Context): List<PlatformIdsModel> =
        getUser(context).platform ?: ArrayList()

    /**
     * When no login name exists, context must be an AppCompatActivity or the cast fails. Calling
     * getLoginName here can also start the mobile-validation refresh.
     */
    fun isLogin(context: Context): Boolean {
        if (TextUtils.isEmpty(getLoginName(context))) {
            LoginPopMenuNew.newInstance().show(
                (context as AppCompatActivity).supportFragmentManager,
                "dialog"
            )
            return false
        }
        return true
    }

    fun checkNeedReLogin(context: Context) {
        val preferenceUtils = PreferenceUtils(context)
        // A stored record version below 1 causes the user to be cleared once. Saving 1 afterwards
        // makes later calls leave the stored user alone.
        if (preferenceUtils.getUserInfoRecordVersion() < 1) {
            clearUser(context)
            preferenceUtils.saveUserInfoRecordVersion(1)
        }
    }
}
