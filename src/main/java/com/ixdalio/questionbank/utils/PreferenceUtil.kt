/*
 * Reads and writes a few string settings in the private question_bank SharedPreferences file. Each
 * getter returns an empty string when its key is missing. When the context was null, every getter
 * returns empty and every save is silently ignored.
 */
package com.ixdalio.questionbank.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtil(context: Context?) {
    private val SHARED_PREFERENCE_NAME = "question_bank"
    private val SUBJECTNAME = "subjectName"
    private val LAST_USER = "lastUser"
    private val CATEGORYID = "categoryId"

    private var preferences: SharedPreferences? = null

    init {
        // This stays null for a null context, and the ?. chains below tolerate that.
        preferences = context?.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }


    fun getSubjectId(): String {
        return preferences?.getString("subjectId", "") ?: ""
    }

    fun saveSubjectID(subjectId: String) {
        // apply() writes to disk in the background but updates memory at once, so a getter called
        // right after sees the new value.
        preferences?.edit()?.putString("subjectId", subjectId)?.apply()
    }

    fun getCategoryId(): String {
        return preferences?.getString(CATEGORYID, "") ?: ""
    }

    fun saveCategoryId(categoryId: String) {
        preferences?.edit()?.putString(CATEGORYID, categoryId)?.apply()
    }

    fun getSubjectName(): String {
        return preferences?.getString(SUBJECTNAME, "") ?: ""
    }

    fun saveSubjectName(subjectName: String) {
        preferences?.edit()?.putString(SUBJECTNAME, subjectName)?.apply()
    }

    fun saveLastUser(lastUser: String) {
        preferences?.edit()?.putString(LAST_USER, lastUser)?.apply()
    }

    fun getLastUser(): String {
        return preferences?.getString(LAST_USER, "") ?: ""
    }
}
