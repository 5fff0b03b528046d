package com.ixdalio.adsmodule

import android.content.Context

/**
 * 广告模块的入口: 宿主在启动时调用 init, AdsUtil 由此拿到应用的 Context.
 */
object AdsModule {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Throws when init has not been called. */
    @JvmStatic
    fun getContext(): Context = context!!
}
