/*
 * Holds static hooks that the host app fills in, so the plan module can get a login name, pass on
 * opinion-box and ad clicks, and ask for ad images. The @JvmField companion fields let Java set
 * them directly. getLoginName and getAdsData call their hooks with !!, so each hook must be set
 * before its method runs.
 */
package com.ixdalio.planmodulekotlin

import android.view.View
import com.ixdalio.rx.network.ad.AdModel

class PlanModuleKotlin {

    companion object {
        //方案模块外部调用获取loginName接口
        @JvmField
        var planToken: PlanTokenListener? = null

        //方案模块外部调用点击观点评论框接口
        @JvmField
        var opinionClickListener: View.OnClickListener? = null

        //这是方案页中间广告栏中点击广告位的接口
        @JvmField
        var adClickListener: PlanAdClickListener? = null

        //方案中间的广告位获取广告图片接口
        @JvmField
        var getPlanAdsByNetListener: GetPlanAdsByNetListener? = null
    }

    interface PlanTokenListener {
        fun getLoginName(): String
        fun getSystemInfo(): String
    }

    fun getLoginName(): String {
        return planToken!!.getLoginName()
    }

    /**
     * 中间广告位点击之后给设置的点击方法
     */
    interface PlanAdClickListener {
        fun adClick(adEntity: AdModel)
    }

    /**
     * 中间广告位获取广告图片的借口
     */
    interface GetPlanAdsByNetListener {
        fun getAdsByNet()
    }

    fun getAdsData() {
        getPlanAdsByNetListener!!.getAdsByNet()
    }
}
