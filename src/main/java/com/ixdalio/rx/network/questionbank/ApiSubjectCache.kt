/*
 * Keeps the subject list and the user subject as JSON strings in the API shared preferences, under
 * two fixed keys. Writers serialise with Gson and save with apply(). Readers parse through Network
 * helpers. If sharedPreferencesForApi() returns null, reads yield an empty list or null and writes
 * do nothing.
 */
package com.ixdalio.rx.network.questionbank

import com.ixdalio.rx.network.Network
import com.google.gson.Gson
import java.io.IOException

object ApiSubjectCache {

    private const val API_SUBJECT_LIST = "API_SUBJECT_LIST"
    private const val API_USER_SUBJECT = "API_USER_SUBJECT"

    /**
     * A missing, empty or whitespace-only stored value gives a fresh empty list instead of a parse
     * attempt.
     */
    fun subjectList(): List<SubjectListModel> {
        return Network.networkConfig.sharedPreferencesForApi()?.run {
            val sub = this.getString(API_SUBJECT_LIST, "") ?: ""
            if (sub.isBlank())
                mutableListOf()
            else Network
                .jsonToModelList(sub, SubjectListModel::class.java)
        } ?: mutableListOf()
    }

    /**
     * Replaces any earlier stored list entirely, including with an empty list.
     */
    fun subjectList(list: List<SubjectListModel>) {
        Network.networkConfig.sharedPreferencesForApi()?.run {
            val sub = Gson().toJson(list) ?: ""
            this.edit().putString(API_SUBJECT_LIST, sub).apply()
        }
    }

    /**
     * Returns null when no preferences exist or nothing non-blank is stored; otherwise it parses
     * the stored JSON.
     */
    @Throws(IOException::class, IllegalAccessException::class, InstantiationException::class)
    fun userSubject(): UserSubjectModel? {
        return Network.networkConfig.sharedPreferencesForApi()?.run {
            val sub = this.getString(API_USER_SUBJECT, "") ?: ""
            if (sub.isBlank())
                null
            else Network
                .jsonToModel(sub, UserSubjectModel::class.java)
        }
    }

    fun userSubject(model: UserSubjectModel) {
        Network.networkConfig.sharedPreferencesForApi()?.run {
            val sub = Gson().toJson(model) ?: ""
            this.edit().putString(API_USER_SUBJECT, sub).apply()
        }
    }
}
