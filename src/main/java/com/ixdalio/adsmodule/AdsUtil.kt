/*
 * Sorts stored ads into per-placement lists that live as shared singleton state. parseAdsDatas
 * reads the saved ad list, empties five placement lists and distributes each item by its location
 * code, then refreshes the course-category list from its own saved copy.
 */
package com.ixdalio.adsmodule

import android.content.Context
import com.ixdalio.rx.network.ad.AdModel

object AdsUtil {

    val fullscreenAd = mutableListOf<AdModel>()// 全屏广告
    val homePopupAd = mutableListOf<AdModel>()// 首页弹窗广告
    val planAd = mutableListOf<AdModel>()// 首页课程规划广告
    val downloadAd = mutableListOf<AdModel>()// 首页下载广告
    val userCenterAd = mutableListOf<AdModel>()// 我的页面广告
    val courseCategoryAd = mutableListOf<AdModel>()// 课程分类广告

    fun parseAdsDatas() {
        val activity: Context = AdsModule.getContext()
        // When getAdsList yields null, no list is cleared or refilled, and the course-category
        // refresh is skipped too.
        PreferenceUtils(activity).getAdsList()?.let {
            fullscreenAd.clear()
            homePopupAd.clear()
            planAd.clear()
            downloadAd.clear()
            userCenterAd.clear()
            // Items whose location is not 3, 4, 5, 8 or 9 are dropped; for example, location 6
            // lands in no list.
            it.forEach { item ->
                when (item.location) {
                    3 -> fullscreenAd.add(item)
                    4 -> homePopupAd.add(item)
                    5 -> planAd.add(item)
                    8 -> downloadAd.add(item)
                    9 -> userCenterAd.add(item)
                }
            }
            parseCourseCategoryAdsData()
        }
    }


    fun parseCourseCategoryAdsData() {
        val activity: Context = AdsModule.getContext()
        PreferenceUtils(activity).getCourseCategoryAdsList()?.let {
            courseCategoryAd.apply {
                clear()
                addAll(it)
            }
        }
    }
}
