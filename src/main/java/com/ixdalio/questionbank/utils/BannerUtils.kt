/*
 * Fetches ads for one banner slot and shows them in a CardViewPager, or hides the banner when none
 * come back. The caller's ads list is refilled in place and then handed to the banner, so the
 * caller and the banner share the same list.
 */
package com.ixdalio.questionbank.utils

import android.text.TextUtils
import android.util.Log
import android.view.View
import com.ixdalio.questionbank.view.CardViewPager
import com.ixdalio.rx.network.ad.AdModel
import com.ixdalio.rx.network.ad.ApiAd

object BannerUtils {

    fun getAdsData(
        location: AdLocation,
        categoryId: String,
        subjectId: String,
        ads: ArrayList<AdModel>,
        banner: CardViewPager?
    ) {
        // Only the Category slot may send a request with an empty category id; every other slot
        // stops here.
        if (location != AdLocation.Category && TextUtils.isEmpty(categoryId)) {
            return
        }
        Log.d("adData--", categoryId)
        // The key is the slot prefix joined to the category id: QbHome with category "7" sends
        // "45|7". An empty result leaves the ads list holding its previous contents while the
        // banner is hidden.
        ApiAd.getAds(location.value + categoryId, subjectId, {
            if (it.isNotEmpty()) {
                banner?.visibility = View.VISIBLE
                ads.clear()
                ads.addAll(it)
                banner?.setDataList(ads, location)
            } else {
                banner?.visibility = View.GONE
            }
        }, { code, msg ->
            banner?.visibility = View.GONE
            Log.d("adData--", "$code $msg")
        })
    }

    enum class AdLocation(val value: String) {
        Category("42"), QbHome("45|"), QbEvaluation("44|"), QbWrong("43|")
    }
}
