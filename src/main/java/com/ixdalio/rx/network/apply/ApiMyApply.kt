/*
 * Wraps the endpoints under one base URL for listing the user's applications, applying for a
 * course and cancelling an application. Each request method builds the Retrofit call through
 * myApplyApi(), enqueues it with an RxCallback, and turns that callback into plain success and
 * failed lambdas. Apply and cancel also treat a non-zero status in a received body as a failure.
 */
package com.ixdalio.rx.network.apply

import com.ixdalio.rx.network.BaseResp
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiMyApply {
    /**
     * Each request method calls this anew, so every call goes through Network.createApi with the
     * same base URL, and the relative paths in Api resolve against it.
     */
    private fun myApplyApi() = Network.createApi(Api::class.java, "https://api.example/userStudyApplyment/")


    interface Api {
        @GET("list")
        fun myApplyList(@Query("status") applyStatusFilter: String,
                        @Query("page_offset") page: Int,
                        @Query("page_size") pageSize: Int): Call<MyApplyModelDataWrapper>


        @FormUrlEncoded
        @POST("apply")
        fun applyCourse(@Field("goodsId") courseId: String): Call<BaseResp>

        @FormUrlEncoded
        @POST("cancel")
        fun unDoneCourseApplication(@Field("goodsId") courseId: String): Call<BaseResp>
    }


    fun requestMyApplies(applyStatusFilter: String, page: Int, pageSize: Int,
                         success: (List<MyApplyModel>) -> Unit = {},
                         failed: (Int, String) -> Unit = { _, _ -> }) {
        myApplyApi().myApplyList(applyStatusFilter, page, pageSize).enqueue(object : RxCallback<MyApplyModelDataWrapper>() {
            override fun onResponse(model: MyApplyModelDataWrapper) {
                // Passes on only the myApplyments list found under data; status is not checked
                // here, so any delivered body reaches success.
                success(model.myApplyModelWrapper.myApplyments)
            }

            override fun onFailure(errorCode: Int, message: String) {
                failed(errorCode, message)
            }
        })


    }

    fun requestApplyCourse(courseId: String, success: (BaseResp) -> Unit = {},
                           failed: (Int, String) -> Unit = { _, _ -> }){
        myApplyApi().applyCourse(courseId).enqueue(object : RxCallback<BaseResp>() {
            override fun onResponse(model: BaseResp) {
                // Only status 0 counts as success: a body with status 3 and message "x" goes to
                // failed(3, "x"), the same way as a transport error.
                if (model.status == 0){
                    success(model)
                }else{
                    failed(model.status,model.message)
                }
            }

            override fun onFailure(errorCode: Int, message: String) {
                failed(errorCode, message)
            }
        })
    }

    fun requestUnDoneCourseApplication(courseId: String, success: (BaseResp) -> Unit = {},
                           failed: (Int, String) -> Unit = { _, _ -> }){
        myApplyApi().unDoneCourseApplication(courseId).enqueue(object : RxCallback<BaseResp>() {
            override fun onResponse(model: BaseResp) {
                // Uses the same status rule as requestApplyCourse.
                if (model.status == 0){
                    success(model)
                }else{
                    failed(model.status,model.message)
                }
            }

            override fun onFailure(errorCode: Int, message: String) {
                failed(errorCode, message)
            }
        })
    }
}
