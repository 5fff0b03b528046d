/*
 * Persists ad lists as JSON strings in a private shared-preferences file, with one key for general
 * ads and one for course-category ads. The save methods serialize through Network, and the get
 * methods parse the stored string back into AdModel lists.
 */
package com.ixdalio.adsmodule

import android.content.Context
import android.content.SharedPreferences
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.ad.AdModel

class PreferenceUtils(context: Context) {

    companion object {
        private const val SHARED_PREFERENCE_NAME = "ixdalio_preferences"
        private const val KEY_ADS = "key_ads"
        private const val KEY_COURSE_CATEGORY_ADS = "key_course_category_ads"
    }

    private val mPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)


    /**
     * A missing key gives an empty string, which is handed to the parser as is.
     */
    internal fun getAdsList() =
        Network.jsonToModelList(mPreferences.getString(KEY_ADS, "") ?: "", AdModel::class.java)

    internal fun getCourseCategoryAdsList() =
        Network.jsonToModelList(mPreferences.getString(KEY_COURSE_CATEGORY_ADS, "") ?: "", AdModel::class.java)

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following get already sees the new list.
     */
    fun saveAdsList(list: List<AdModel>) =
        mPreferences.edit().putString(KEY_ADS, Network.modelListToJson(list, AdModel::class.java)).apply()

    fun saveCourseCategoryAdsList(list: List<AdModel>) =
        mPreferences.edit().putString(KEY_COURSE_CATEGORY_ADS, Network.modelListToJson(list, AdModel::class.java)).apply()

}
