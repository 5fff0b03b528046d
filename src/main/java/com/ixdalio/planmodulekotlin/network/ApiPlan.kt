/*
 * Fetches training plans and courses and saves study progress through a Retrofit service
 * interface. Each public method gets an Api instance from Network.load with the fixed base URL,
 * then enqueues the call. Its RxCallback turns the result into a listener call: on success it
 * unwraps one field of the response model, and on failure it forwards only the message. The plan
 * list, plan info and course info requests send a Cache-Control header. Saving progress is a
 * form-encoded POST. The only state shared between methods is the URL constant.
 */
package com.ixdalio.planmodulekotlin.network

import com.ixdalio.planmodulekotlin.entities.CourseDetailEntity
import com.ixdalio.planmodulekotlin.entities.CourseDetailModel
import com.ixdalio.planmodulekotlin.entities.PlanInfoEntity
import com.ixdalio.planmodulekotlin.entities.PlanInfoModel
import com.ixdalio.planmodulekotlin.entities.PlanListEntity
import com.ixdalio.planmodulekotlin.entities.PlanListModel
import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

class ApiPlan {

    /**
     * Base URL for every call in this class. The relative paths declared in Api, such as
     * "plan_list", resolve against it, so it ends with a slash.
     */
    private val SPECIAL_URL = "https://learning.example/training/"

    /**
     * Always asks for status 0. On success the listener receives the list field of the model.
     */
    fun planList(loginName: String, listener: Network.OnResponseListListener<PlanListEntity>) {
        Network.load(Api::class.java, SPECIAL_URL)
                .planList(loginName, 0)
                .enqueue(object : RxCallback<PlanListModel>() {
                    public override fun onResponse(model: PlanListModel) {
                        listener.onSuccess(model.list)
                    }

                    // The error code is dropped, so listeners can only tell failures apart by
                    // their message text.
                    public override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * On success the listener receives the plan field of PlanInfoModel.
     */
    fun planInfo(loginName: String, planId: String, listener: Network.OnResponseModelListener<PlanInfoEntity>) {
        Network.load(Api::class.java, SPECIAL_URL).planInfo(loginName, planId)
                .enqueue(object : RxCallback<PlanInfoModel>() {
                    override fun onResponse(model: PlanInfoModel) {
                        listener.onSuccess(model.plan)
                    }

                    public override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * Sends all three ids as query parameters. On success the listener receives only the course
     * field of the model.
     */
    fun courseInfo(loginName: String, planId: String, courseId: String, listener: Network.OnResponseModelListener<CourseDetailEntity>) {
        Network.load(Api::class.java, SPECIAL_URL).courseInfo(loginName, planId, courseId)
                .enqueue(object : RxCallback<CourseDetailModel>() {
                    override fun onResponse(model: CourseDetailModel) {
                        listener.onSuccess(model.course)
                    }

                    public override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * All five values go as form fields. The body of the BaseModel response is ignored, so
     * onSuccess carries no data.
     */
    fun saveProgress(loginName: String, planId: String, courseId: String, chapterId: String, studyLocation: String, listener: Network.OnResponseBaseListener) {
        Network.load(Api::class.java, SPECIAL_URL)
                .saveProgress(loginName, planId, courseId, chapterId, studyLocation)
                .enqueue(object : RxCallback<BaseModel>() {
                    override fun onResponse(model: BaseModel) {
                        listener.onSuccess()
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * Page size is fixed at 10 and pageOffset is passed through unchanged. For example, pageOffset
     * 20 sends page_offset=20&page_size=10. Retrofit leaves out any query parameter whose value is
     * null, so a null required, fee_sort or hour_sort is not sent at all. The result comes back
     * through the same plan field as planInfo.
     */
    fun unselectedCourses(loginName: String, planId: String, required: Boolean?, fee_sort: String?, hour_sort: String?, pageOffset: Int, listener: Network.OnResponseModelListener<PlanInfoEntity>) {
        Network.load(Api::class.java, SPECIAL_URL)
                .unselectedCourses(loginName, planId, required, fee_sort,
                        hour_sort, pageOffset, 10).enqueue(object : RxCallback<PlanInfoModel>() {
                    override fun onResponse(model: PlanInfoModel) {
                        listener.onSuccess(model.plan)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    /**
     * Retrofit service declaration. Every path here is relative to the base URL passed into
     * Network.load.
     */
    interface Api {

        /**
         * The header lets a response be reused for up to 3600 seconds, if the client has an HTTP
         * cache.
         */
        @GET("plan_list")
        @Headers("Cache-Control: public, max-age=3600")
        fun planList(@Query("login_name") loginName: String, @Query("status") status: Int): Call<PlanListModel>

        @GET("plan_info")
        @Headers("Cache-Control: public, max-age=3600")
        fun planInfo(@Query("login_name") loginName: String, @Query("plan_id") planId: String): Call<PlanInfoModel>

        @GET("course_info")
        @Headers("Cache-Control: public, max-age=3600")
        fun courseInfo(@Query("login_name") loginName: String, @Query("plan_id") planId: String, @Query("course_id") courseId: String): Call<CourseDetailModel>

        @FormUrlEncoded
        @POST("save_progress")
        fun saveProgress(@Field("login_name") loginName: String, @Field("plan_id") planId: String, @Field("course_id") courseId: String, @Field("chapter_id") chapterId: String, @Field("study_location") studyLocation: String): Call<BaseModel>

        /**
         * Unlike the other GET calls there is no Cache-Control header, so each page of unselected
         * courses is asked for afresh.
         */
        @GET("unselected_courses")
        fun unselectedCourses(@Query("login_name") loginName: String, @Query("plan_id") plan_id: String, @Query("required") required: Boolean?, @Query("fee_sort") fee_sort: String?, @Query("hour_sort") hour_sort: String?, @Query("page_offset") pageOffset: Int, @Query("page_size") pageSize: Int): Call<PlanInfoModel>
    }
}
