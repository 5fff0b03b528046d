/*
 * Entry point that starts the payment screens. userOrder opens the order list for a login name.
 * planOrder and planCourseOrder both go through order, which starts the order-creation screen for
 * a result under REQUEST_ORDER and passes the login name, a business tag and the whole
 * configuration as extras.
 */
package com.ixdalio.rx.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixdalio.rx.payment.model.PlanOrderConfiguration
import com.ixdalio.rx.payment.ui.CreateOrderActivity
import com.ixdalio.rx.payment.ui.UserOrderActivity

/**
 * 支付模块的入口. 下单页以 REQUEST_ORDER 启动, 支付成功时返回 176 (计划下单后去选课为 177).
 */
object Payment {
    /**
     * Request code that order passes to startActivityForResult; callers match it in
     * onActivityResult.
     */
    const val REQUEST_ORDER = 10000

    /** 客服系统的页面轨迹; 宿主接入客服时替换. */
    interface CustomerServiceInterface {
        fun page(title: String, url: String, referrer: String)
    }

    /**
     * Defaults to a no-op, so page can be called before a host sets its own implementation.
     */
    @JvmStatic
    var customerServeiceInterface: CustomerServiceInterface = object : CustomerServiceInterface {
        override fun page(title: String, url: String, referrer: String) {}
    }

    /** 我的订单. */
    @JvmStatic
    fun userOrder(context: Context, loginName: String) {
        val intent = Intent(context, UserOrderActivity::class.java)
            .putExtra(CreateOrderActivity.EXTRA_LOGIN_NAME, loginName)
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context,
        // so an application or service context still works here.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** 激活培训计划. */
    @JvmStatic
    fun planOrder(activity: Activity, configuration: PlanOrderConfiguration) =
        order(activity, CreateOrderActivity.BUSINESS_PLAN, configuration)

    /** 购买计划中的课程. */
    @JvmStatic
    fun planCourseOrder(activity: Activity, configuration: PlanOrderConfiguration) =
        order(activity, CreateOrderActivity.BUSINESS_PLAN_COURSE, configuration)

    private fun order(activity: Activity, business: String, configuration: PlanOrderConfiguration) {
        activity.startActivityForResult(
            Intent(activity, CreateOrderActivity::class.java)
                .putExtra(CreateOrderActivity.EXTRA_LOGIN_NAME, configuration.loginName)
                .putExtra(CreateOrderActivity.EXTRA_BUSINESS, business)
                .putExtra(CreateOrderActivity.EXTRA_CONFIGURATION, configuration),
            REQUEST_ORDER
        )
    }
}
