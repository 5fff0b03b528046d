/*
 * Loads tangram page data. tangramData fetches asynchronously by device id and checks the JSON
 * "status" field: 0 hands the raw body text to the listener, and any other value hands over the
 * status and message. The get overloads run blocking requests against a supplied base URL and
 * return the raw Response.
 */
package com.ixdalio.rx.network.tangram

import android.content.Context
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.Util
import com.ixdalio.rx.network.callback.RxCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

class TangramApi {
    interface Api {
        @GET("home/tangram_data")
        fun tangramData(@Query("deviceId") deviceId: String): Call<ResponseBody>

        @GET
        operator fun get(@Url url: String): Call<ResponseBody>

        @GET
        operator fun get(@Url url: String, @Query("page_size") page_size: String, @Query("page_offset") page_offset: String): Call<ResponseBody>

    }

    companion object {
        @JvmStatic
        fun tangramData(context: Context, listener: Network.OnResponseStringListener) {
            val api = Network.load(Api::class.java)
            api.tangramData(Util.getDeviceId(context)).enqueue(object : RxCallback<ResponseBody>() {
                override fun onResponse(model: ResponseBody) {
                    try {
                        // The body can be read only once. Only this string is forwarded on
                        // success, because parsing is used just to inspect status.
                        val body = model.string()
                        val parser = JsonParser()
                        val jsonElement = parser.parse(body)
                        // If the top-level JSON is not an object, this cast throws and the error
                        // is reported as -1 below.
                        val jsonObject = jsonElement as JsonObject
                        // If the "status" key is missing, Gson returns null and the call throws,
                        // which also lands in the catch.
                        val status = jsonObject.get("status").asInt
                        if (status == 0) {
                            listener.onSuccess(body)
                        } else {
                            val message = jsonObject.get("message").asString
                            listener.onFailure(status, message)
                        }
                    } catch (e: Exception) {
                        // Every exception in the try block lands here and is reported with code -1
                        // and a fixed message. This includes exceptions thrown by
                        // listener.onSuccess itself.
                        listener.onFailure(-1, "解析异常")
                    }
                }

                // Transport and RxCallback failures are passed through with their original code
                // and message.
                override fun onFailure(errorCode: Int, message: String) {
                    listener.onFailure(errorCode, message)
                }
            })
        }

        @JvmStatic
        operator fun get(@Url url: String, baseUrl: String): Response<ResponseBody> {
            // execute blocks the calling thread until the response arrives. baseUrl selects the
            // host that url is resolved against.
            return Network.load(Api::class.java, baseUrl).get(url).execute()
        }

        @JvmStatic
        operator fun get(@Url url: String, baseUrl: String, page_size: String, page_offset: String): Response<ResponseBody> {
            // page_size and page_offset are sent unchanged as query parameters.
            return Network.load(Api::class.java, baseUrl).get(url, page_size, page_offset).execute()
        }
    }
}
