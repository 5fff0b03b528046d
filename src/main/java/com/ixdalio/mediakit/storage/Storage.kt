/*
 * Stores integer playback progress, keyed by URL, in SharedPreferences files named by a prefix. A
 * registry file records each prefix file that has been opened, so all of them can be wiped later.
 * Every read and write goes through checkPrefix and then getSP, and getSP writes the prefix with
 * the current time into the registry as a side effect.
 */
package com.ixdalio.mediakit.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixdalio.mediakit.MediaLog
import com.ixdalio.mediakit.appApplication

private const val PREFIX_PREFERENCES_MANAGER = "PREFIX_PREFERENCES_MANAGER"

private const val DEFAULT_PREFIX = "DEFAULT_PREFIX"

/**
 * 根据指定标识获取进度
 *
 * @param prefix 文件标识, 当prefix为空时使用默认标识
 * @param url 用与取值的key
 * @return 随key的值
 */
fun getProgress(prefix: String, url: String): Int {
    // Blank URLs are never stored, so reading one returns 0 without opening any file.
    if (url.isBlank()) {
        return 0
    }
    // Returns 0 when the application is missing or the URL has no saved value.
    return getSP(checkPrefix(prefix))?.getInt(url, 0) ?: 0
}

/**
 * 根据指定标识保存进度
 *
 * @param prefix 文件标识, 当标识为空时使用默认标识
 * @param url 用与取值的key
 * @param progress 随key保存的值
 *
 */

fun saveProgress(prefix: String, url: String, progress: Int) {
    if (url.isBlank()) {
        return
    }
    getSP(checkPrefix(prefix))?.edit()?.putInt(url, progress)?.apply()
}

/**
 * 清除所有已经保存的播放记录
 */
fun clearProgress() {
    MediaLog.i("清空播放进度——开始")
    val sps = appApplication?.getSharedPreferences(PREFIX_PREFERENCES_MANAGER, Context.MODE_PRIVATE)
    sps?.let {
        // Each registry key is a prefix file name. getSP writes that key back into the registry
        // before its file is cleared, so the registry is cleared only after the loop.
        it.all.forEach { sp ->
            sp.key?.let { key ->
                getSP(checkPrefix(key))?.edit()?.apply {
                    clear().apply()
                }
                MediaLog.i("清空进度记录[$key]")
            }
        }
        it.edit().clear().apply()
        MediaLog.i("清空文件名记录")
    }
    MediaLog.i("清空播放进度——结束")
}

/**
 * 检查标识是否有效，无效返回默认标识
 * @param prefix 输入标识
 * @return 返回可用的标识
 */
private fun checkPrefix(prefix: String): String {
    return if (prefix.isNotBlank()) prefix else DEFAULT_PREFIX
}

/**
 * 获取标识对应的SharedPreferences
 * @param prefix 文件标识
 * @return 标识对应的SharedPreferences
 */
private fun getSP(prefix: String): SharedPreferences? {
    val sps = appApplication
        ?.getSharedPreferences(PREFIX_PREFERENCES_MANAGER, Context.MODE_PRIVATE)
    // 记录文件名
    sps?.edit()?.putLong(prefix, System.currentTimeMillis())?.apply()
    return appApplication?.getSharedPreferences(prefix, Context.MODE_PRIVATE)
}
