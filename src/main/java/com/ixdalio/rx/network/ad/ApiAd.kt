/*
 * Async calls to the ad endpoints: each function builds the Ad Retrofit service through
 * Network.createApi, enqueues one call, and passes RxCallback's onResponse and onFailure results
 * to the caller's lambdas. The default lambdas do nothing, so callers may omit either one. The two
 * getAds overloads differ: the one without arguments reads AdResp.adList from ad/ads, and the one
 * with location and subjectId reads AdsResp.ads from ad/questionBankAds.
 */
package com.ixdalio.rx.network.ad

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiAd {
/**
 * 获取所有广告图
 */
  fun getAds(success: (List<AdModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
    Network.createApi(Ad::class.java).ads()
        .enqueue(object : RxCallback<AdResp>() {
          override fun onResponse(model: AdResp) {
            success(model.adList)
          }

          override fun onFailure(errorCode: Int, message: String) {
            failure(errorCode, message);
          }
        })
  }

  /**
   * 获取各个字典广告图
   */
  fun categoryAd(userId: String, loginName: String, success: (List<AdModel>) -> Unit = {}, failure: (Int, String) -> Unit = { _, _ -> }) {
    // userId is not sent; only loginName is passed, as the login_name query parameter.
    Network.createApi(Ad::class.java).categoryAd(loginName)
        .enqueue(object : RxCallback<AdResp>() {
          override fun onResponse(model: AdResp) {
            success(model.adList)
          }

          override fun onFailure(errorCode: Int, message: String) {
            failure(errorCode, message);
          }
        })
  }

  fun count(adsId: String) {
    // The call is fire-and-forget: both the response body and any failure are ignored.
    Network.createApi(Ad::class.java).count(adsId)
        .enqueue(object : RxCallback<ResponseBody>() {
          override fun onResponse(model: ResponseBody) {}

          override fun onFailure(errorCode: Int, message: String) {}
        })
  }

  /**
   * 获取各个题库广告图
   */
  fun getAds(location: String, subjectId: String,
             success: (List<AdModel>) -> Unit = {},
             failure: (Int, String) -> Unit = { _, _ -> }) {
    // The response is parsed as AdsResp rather than AdResp, so the list comes from its ads
    // property.
    Network.createApi(Ad::class.java).questionbankAds(location, subjectId)
        .enqueue(object : RxCallback<AdsResp>() {
          override fun onFailure(errorCode: Int, message: String) {
            failure(errorCode, message);
          }

          override fun onResponse(model: AdsResp) {
            success(model.ads)
          }
        })
  }

  interface Ad {
    @GET("ad/ads") fun ads(): Call<AdResp>
    @GET("ad/course_category_ads") fun categoryAd(@Query("login_name") loginName: String?): Call<AdResp>
    @FormUrlEncoded @POST("ad/count") fun count(@Field("adsId") adsId: String): Call<ResponseBody>
    @GET("ad/questionBankAds") fun questionbankAds(@Query("location") location: String = "", @Query("subjectId") subjectId: String = ""): Call<AdsResp>
  }
}
