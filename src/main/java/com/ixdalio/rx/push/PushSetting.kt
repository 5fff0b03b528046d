/*
 * Keeps the push switch, bind flag, channel id and user id in the app's default SharedPreferences.
 * Instances hold no state and fetch the preferences on every call, so the separate PushSetting
 * objects created by Push and the receiver all read and write the same values. Writes use apply(),
 * which updates memory at once and saves to disk later.
 */
package com.ixdalio.rx.push

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * 设置项. 包含开关配置、绑定状态、绑定渠道、绑定用户
 */
class PushSetting {

    private val keyPushAvailable = "keyPushAvailable"
    // 标识是否绑定成功: "ok" 表示绑定成功
    private val keyBindFlag = "bind_flag"
    private val keyChannelId = "push_channel_id"
    private val keyUserId = "push_user_id"

    /**
     * An unset switch reads as true, so push counts as enabled until updatePushStatus(false) is
     * called.
     */
    fun isAvailable(context: Context) = getSP(context).getBoolean(keyPushAvailable, true)
    fun updatePushStatus(context: Context, available: Boolean) {
        getSP(context).edit().putBoolean(keyPushAvailable, available).apply()
    }

    fun updateBindFlag(context: Context, flag: String) {
        getSP(context).edit().putString(keyBindFlag, flag).apply()
    }

    /**
     * A missing key gives "", and the elvis keeps the result non-null.
     */
    fun getChannelId(context: Context): String = getSP(context).getString(keyChannelId, "") ?: ""
    fun updateChannelId(context: Context, pushChannelId: String) {
        getSP(context).edit().putString(keyChannelId, pushChannelId).apply()
    }

    fun getUserId(context: Context): String = getSP(context).getString(keyUserId, "") ?: ""
    fun updateUserId(context: Context, pushUserId: String) {
        getSP(context).edit().putString(keyUserId, pushUserId).apply()
    }

    /**
     * This is the app-wide default file, so these key names share it with any other code using
     * default preferences.
     */
    private fun getSP(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
