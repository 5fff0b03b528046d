package com.ixdalio.rx.network

import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

object Util {

    /** Lower-case hex MD5 of the UTF-8 text; callers upper-case it. */
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /** ANDROID_ID, or when the device gives none, an id made once and kept in preferences. */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) return androidId
        val prefs = context.getSharedPreferences("network_device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("device_id", it).apply()
        }
    }

    /** Package names of the user-installed apps, comma-joined. */
    @JvmStatic
    fun getInstalledApp(context: Context): String =
        context.packageManager.getInstalledPackages(0)
            .filter { (it.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM == 0 }
            .joinToString(",") { it.packageName }
}
