/*
 * Order models and the order HTTP calls. Each public method builds the Retrofit Api, enqueues one
 * request and turns the RxCallback result into a call on the caller's Network listener. create and
 * status share the order adapter, which hands over the order inside OrderResp. list hands over the
 * order list. Either value may be null when the response lacks it. Failures pass the error code
 * and message through unchanged.
 */
package com.ixdalio.rx.payment.api

import com.google.gson.annotations.SerializedName
import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** 一个订单. status: "paid" 已支付, 其他为未支付. */
class OrderModel {
    /**
     * Every field defaults to "", so a key missing from the response leaves an empty string rather
     * than null.
     */
    @SerializedName("order_id")
    var orderId: String = ""
    var business: String = ""
    var name: String = ""
    var amount: String = ""
    var status: String = ""
    @SerializedName("create_time")
    var createTime: String = ""

    /**
     * The match is exact and case-sensitive: "paid" counts as paid, while "PAID" or an empty
     * status counts as unpaid.
     */
    fun isPaid() = status == "paid"
}

class OrderResp : BaseModel() {
    var order: OrderModel? = null
}

class OrderListResp : BaseModel() {
    var list: List<OrderModel>? = null
}

/**
 * 订单接口 (API 根路径下): 创建订单, 查询支付状态, 我的订单.
 */
object ApiOrder {
    const val BUSINESS_COURSE = "course"
    const val BUSINESS_PLAN = "plan"
    const val BUSINESS_PLAN_COURSE = "plan_course"
    const val PAY_WECHAT = "wechat"
    const val PAY_ALIPAY = "alipay"
    const val PAY_CARD = "card"

    @JvmStatic
    fun create(loginName: String, business: String, planId: String?, courseId: String?, payType: String,
               cardNo: String?, l: Network.OnResponseModelListener<OrderModel>) {
        // Null plan, course or card values become empty strings because Retrofit leaves out a null
        // @Field. This way every form field is sent; for example, a course order posts plan_id="".
        Network.load(Api::class.java).create(loginName, business, planId ?: "", courseId ?: "", payType, cardNo ?: "")
            .enqueue(order(l))
    }

    @JvmStatic
    fun status(loginName: String, orderId: String, l: Network.OnResponseModelListener<OrderModel>) {
        Network.load(Api::class.java).status(loginName, orderId).enqueue(order(l))
    }

    @JvmStatic
    fun list(loginName: String, l: Network.OnResponseListListener<OrderModel>) {
        Network.load(Api::class.java).list(loginName).enqueue(object : RxCallback<OrderListResp>() {
            override fun onResponse(model: OrderListResp) = l.onSuccess(model.list)
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    /**
     * Shared by create and status, so both deliver the same OrderModel shape to the listener.
     */
    private fun order(l: Network.OnResponseModelListener<OrderModel>) = object : RxCallback<OrderResp>() {
        override fun onResponse(model: OrderResp) = l.onSuccess(model.order)
        override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
    }

    interface Api {
        @FormUrlEncoded
        @POST("order/create")
        fun create(@Field("login_name") loginName: String, @Field("business") business: String,
                   @Field("plan_id") planId: String, @Field("course_id") courseId: String,
                   @Field("pay_type") payType: String, @Field("card_no") cardNo: String): Call<OrderResp>

        @GET("order/status")
        fun status(@Query("login_name") loginName: String, @Query("order_id") orderId: String): Call<OrderResp>

        @GET("order/list")
        fun list(@Query("login_name") loginName: String): Call<OrderListResp>
    }
}
