/*
 * Keeps a launch-time flag in the default shared preferences and opens the user category screen.
 */
package com.ixdalio.rx.activity

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

object UserCategory {
    private const val KEY_IS_SHOW_IN_LAUNCH = "KEY_IS_SHOW_IN_LAUNCH"
    fun isShowUserCategory(context: Context) : Boolean {
        // Defaults to true, so the screen counts as shown until hideInLaunch stores false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_SHOW_IN_LAUNCH, true)
    }

    /**
     * 下次启动时不再显示
     */
    fun hideInLaunch(context: Context) {
        // apply writes to disk asynchronously, but the in-memory value changes at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_IS_SHOW_IN_LAUNCH, false).apply()
    }

    fun openShowUserCategory(context: Context) {
        context.startActivity(Intent(context, UserCategoryActivity::class.java))
    }
}
