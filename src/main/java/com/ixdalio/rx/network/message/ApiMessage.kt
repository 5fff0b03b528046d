/*
 * Wraps the message service's four HTTP endpoints in callback-style functions. Each public
 * function gets the Retrofit Api from Network.createApi and enqueues the matching call. An
 * RxCallback subclass then unwraps the response type into the list, the single item or nothing
 * that the success lambda takes. Failures pass their code and message straight through. Both
 * lambdas default to no-ops, so callers may omit them.
 */
package com.ixdalio.rx.network.message

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * API 消息
 */
object ApiMessage {

    /**
     * Called afresh by every request. The base URL ends in a slash, so Retrofit resolves the
     * relative paths in Api under it; for example "list" becomes .../message/list.
     */
    private fun messageApi(): Api = Network.createApi(Api::class.java, "https://api.example/message/")

    /**
     * 消息分类
     * @param loginName 登录名
     * @param success 成功的回调
     * @param failure 失败的回调
     */
    fun category(loginName: String, success: (List<MessageCategoryModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        // enqueue runs the request asynchronously, so category returns before either lambda fires,
        // and results reach the caller only through them.
        messageApi().category(loginName).enqueue(object : RxCallback<MessageCategoryResp>() {
            override fun onResponse(model: MessageCategoryResp) {
                success(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息列表
     * @param loginName 登录名
     * @param category 消息分类
     * @param success 成功的回调
     * @param failure 失败的回调
     */
    fun list(loginName: String, category: String, success: (List<MessageModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        messageApi().list(loginName, category).enqueue(object : RxCallback<MessageListResp>() {
            override fun onResponse(model: MessageListResp) {
                success(model.list)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息已读
     * @param loginName 登录名
     * @param messageId 消息ID
     * @param messageType 消息类型
     * @param success 成功的回调
     * @param failure 失败的回调
     */
    fun read(loginName: String, messageId: String, messageType: String, success: () -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        // The BaseResp body is not inspected here; reaching onResponse alone counts as success.
        messageApi().read(loginName, messageId, messageType).enqueue(object : RxCallback<BaseResp>() {
            override fun onResponse(model: BaseResp) {
                success()
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * 消息详情
     * @param loginName 登录名
     * @param id 消息ID
     * @param success 成功的回调
     * @param failure 失败的回调
     */
    fun info(loginName: String, id: String, success: (MessageModel) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
        messageApi().info(loginName, id).enqueue(object : RxCallback<MessageInfoResp>() {
            override fun onResponse(model: MessageInfoResp) {
                success(model.info)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failure(errorCode, message)
            }
        })
    }

    /**
     * Retrofit interface for the endpoints: three are GET requests with query parameters, and read
     * is a form POST.
     */
    interface Api {

        @GET("category")
        fun category(@Query("login_name") loginName: String): Call<MessageCategoryResp>

        @GET("list")
        fun list(@Query("login_name") loginName: String, @Query("category") category: String): Call<MessageListResp>

        @FormUrlEncoded
        @POST("read")
        fun read(@Field("login_name") loginName: String, @Field("id") messageId: String, @Field("category") messageType: String): Call<BaseResp>

        @GET("info")
        fun info(@Query("login_name") loginName: String, @Query("id") id: String): Call<MessageInfoResp>

    }
}
