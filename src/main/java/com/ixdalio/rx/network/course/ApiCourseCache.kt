/*
 * Stores the course category list as a single JSON string under one key in the preferences given
 * by the network config. Gson writes the list, and reading parses it back one element at a time.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.Network
import com.google.gson.Gson
import com.google.gson.JsonParser

private object ApiCourseCache {
    private const val API_COURSE_CATEGORY = "API_COURSE_CATEGORY"

    /**
     * Returns an empty list when no preferences are available or the stored string is blank.
     */
    fun courseCategory(): List<CourseCategoryModel.ListModel> = Network.networkConfig.sharedPreferencesForApi.invoke()?.let {
        val json = it.getString(API_COURSE_CATEGORY, "") ?: ""
        if (json.isBlank()) arrayListOf() else fromJsonList(json, CourseCategoryModel.ListModel::class.java)
    } ?: arrayListOf()

    fun courseCategory(list: List<CourseCategoryModel.ListModel>) {
        Network.networkConfig.sharedPreferencesForApi.invoke()?.edit()?.putString(
            API_COURSE_CATEGORY,
            Gson().toJson(list) ?: ""
        )?.apply()
    }

    @Suppress("SameParameterValue")
    private fun <T> fromJsonList(json: String, cls: Class<T>): ArrayList<T> {
        val mList = ArrayList<T>()
        val array = JsonParser().parse(json).asJsonArray
        // Each array element is converted with the given class, so the element type is kept
        // despite generic erasure.
        array.forEach { mList.add(Gson().fromJson<T>(it, cls)) }
        return mList
    }
}
