/*
 * Stores the wall-clock time of the last upload in a private preferences file. getLastUploadTime
 * returns 0 until saveLastUploadTime has run once.
 */
package com.ixdalio.rx.rongxueanalytics.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtil(context: Context) {


    private var preference: SharedPreferences = context.getSharedPreferences("rongxue_analytices", Context.MODE_PRIVATE)

    fun getLastUploadTime(): Long {
        return preference.getLong("KEY_LAST_TIME", 0)
    }

    fun saveLastUploadTime() {
        preference.edit().putLong("KEY_LAST_TIME", System.currentTimeMillis()).apply()
    }
}
