/*
 * Exposes scan-related server calls. scanLogin hits a caller-supplied full URL and reports through
 * callbacks, while the two suspend functions post a token as query parameter "t". Each function
 * calls Network.createApi before its request.
 */
package com.ixdalio.rx.network.scan

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

object ApiScan {

    /**
     * Both callbacks default to no-ops, so callers can omit either one.
     */
    fun scanLogin(url: String, success: () -> Unit = {}, failure: (errorCode: Int, message: String) -> Unit = { _: Int, _: String -> }) {
        Network.createApi(Api::class.java).scanLogin(url).enqueue(object : RxCallback<BaseResp>() {
            // The returned BaseResp is discarded, and success receives no data.
            override fun onResponse(model: BaseResp) = success()
            override fun onFailure(errorCode: Int, message: String) = failure(errorCode, message)
        })
    }

    suspend fun scanVerifyToken(token: String) = Network.createApi(Api::class.java).scanVerifyToken(token)

    suspend fun scanVerifyFace(token: String, faceImage: String) = Network.createApi(Api::class.java).scanVerifyFace(token, faceImage)

    interface Api {

        // There is no path here, so the whole request address comes from the @Url argument.
        @GET
        fun scanLogin(@Url url: String): Call<BaseResp>

        @POST("user/updateScanTokenInfo")
        suspend fun scanVerifyToken(@Query("t") token: String): BaseResp

        // @FormUrlEncoded is required for @Field, and it puts faceImage in the form body. With
        // encoded = false, Retrofit URL-encodes the value itself.
        @FormUrlEncoded
        @POST("user/updateTokenInfo")
        suspend fun scanVerifyFace(@Query("t") token: String, @Field(encoded = false, value = "faceImage") faceImage: String): BaseResp

    }
}
