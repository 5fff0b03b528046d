/*
 * Wraps the comment endpoints so callers pass plain arguments and a listener instead of handling
 * Retrofit calls. Each function builds the Api service through Network.load, makes one call and
 * enqueues it with an RxCallback that forwards the outcome to the listener. list passes the parsed
 * CourseComment on. add and remove share base, which drops the body and reports bare success.
 * Failures reach the listener with the error code and message unchanged.
 */
package com.ixdalio.rx.network.comment

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiComment {
    /**
     * Fixed page size sent with every list request, so pageOffset 2 asks for comments 11 to 20.
     */
    private const val PAGE_SIZE = 10

    /** pageOffset is 1-based, ten comments a page. */
    fun list(businessId: String, type: String, pageOffset: Int, l: Network.OnResponseModelListener<CourseComment>) {
        Network.load(Api::class.java).list(businessId, type, pageOffset, PAGE_SIZE).enqueue(object : RxCallback<CourseComment>() {
            override fun onResponse(model: CourseComment) = l.onSuccess(model)
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    fun add(loginName: String, nickName: String, businessId: String, type: String, content: String, l: Network.OnResponseBaseListener) {
        Network.load(Api::class.java).add(loginName, nickName, businessId, type, content).enqueue(base(l))
    }

    fun remove(loginName: String, commentId: String, type: String, l: Network.OnResponseBaseListener) {
        Network.load(Api::class.java).remove(loginName, commentId, type).enqueue(base(l))
    }

    /**
     * Shared by add and remove: success carries no model, and failure passes the code and message
     * through.
     */
    private fun base(l: Network.OnResponseBaseListener) = object : RxCallback<BaseModel>() {
        override fun onResponse(model: BaseModel) = l.onSuccess()
        override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
    }

    interface Api {
        @GET("comment/list")
        fun list(@Query("business_id") businessId: String, @Query("type") type: String,
                 @Query("page_offset") pageOffset: Int, @Query("page_size") pageSize: Int): Call<CourseComment>

        @FormUrlEncoded
        @POST("comment/add")
        fun add(@Field("login_name") loginName: String, @Field("nick_name") nickName: String,
                @Field("business_id") businessId: String, @Field("type") type: String,
                @Field("content") content: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("comment/remove")
        fun remove(@Field("login_name") loginName: String, @Field("id") commentId: String,
                   @Field("type") type: String): Call<BaseModel>
    }
}
