/*
 * Wraps the course endpoints: fetching course info and the category tree, loading a section's
 * playback data, and reporting study progress, play position and the start of a check. Each
 * function builds the Api service, issues one call and enqueues it with an RxCallback that
 * forwards the result to the listener. info hands on the whole CourseInfoModel, category only its
 * list, and sectionInfo only the sectionInfo inside SectionInfoResp. saveProgress,
 * submitPlayStatus and takeStart share base, which reports bare success.
 */
package com.ixdalio.rx.network.course

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ApiCourse {

    fun info(loginName: String, courseId: String, packageId: String, from: String, l: Network.OnResponseModelListener<CourseInfoModel>) {
        Network.load(Api::class.java).info(loginName, courseId, packageId, from).enqueue(object : RxCallback<CourseInfoModel>() {
            override fun onResponse(model: CourseInfoModel) = l.onSuccess(model)
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    fun category(loginName: String, l: Network.OnResponseListListener<CourseCategoryModel.ListModel>) {
        Network.load(Api::class.java).category(loginName).enqueue(object : RxCallback<CourseCategoryModel>() {
            // The listener gets the top-level category list rather than the wrapping model; nested
            // sub-categories stay inside each entry.
            override fun onResponse(model: CourseCategoryModel) = l.onSuccess(model.list)
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    /** Moshi, like its SectionInfoResp: {status, message, data:{video, takeTimeList, questionTimeList}}. */
    fun sectionInfo(courseId: String, sectionId: String, l: Network.OnResponseModelListener<SectionInfoModel>) {
        // Unlike the other functions, this builds the service with Network.createApi and parses
        // into SectionInfoResp, then unwraps its sectionInfo for the listener.
        Network.createApi(Api::class.java).sectionInfo(courseId, sectionId).enqueue(object : RxCallback<SectionInfoResp>() {
            override fun onResponse(model: SectionInfoResp) = l.onSuccess(model.sectionInfo)
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    /** progress: position in seconds; startTime "yyyy-MM-dd HH:mm:ss" when this span of study began. */
    fun saveProgress(loginName: String, courseId: String, sectionId: String, packageId: String, progress: Int, startTime: String, l: Network.OnResponseBaseListener) {
        Network.load(Api::class.java).saveProgress(loginName, courseId, sectionId, packageId, progress, startTime).enqueue(base(l))
    }

    /**
     * Posts the current play position for a section under the position field; no course id is
     * sent.
     */
    fun submitPlayStatus(sectionId: String, packageId: String, pos: Int, l: Network.OnResponseBaseListener) {
        Network.load(Api::class.java).submitPlayStatus(sectionId, packageId, pos).enqueue(base(l))
    }

    /** Asks leave to start the face check while playing; status 2 means the course must be played again. */
    fun takeStart(courseId: String, sectionId: String, packageId: String, studyId: String?, l: Network.OnResponseBaseListener) {
        // studyId may be null, and Retrofit then leaves the study_id field out of the form body.
        Network.load(Api::class.java).takeStart(courseId, sectionId, packageId, studyId).enqueue(base(l))
    }

    /**
     * Shared by the three posting calls: the body of a successful answer is ignored, and failure
     * passes the code and message on.
     */
    private fun base(l: Network.OnResponseBaseListener) = object : RxCallback<BaseModel>() {
        override fun onResponse(model: BaseModel) = l.onSuccess()
        override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
    }

    /**
     * Retrofit service: the GETs put their arguments in the query string, and the FormUrlEncoded
     * POSTs put them in the form body under the named keys.
     */
    interface Api {
        @GET("course/info")
        fun info(@Query("login_name") loginName: String, @Query("course_id") courseId: String,
                 @Query("package_id") packageId: String, @Query("from") from: String): Call<CourseInfoModel>

        @GET("course/category")
        fun category(@Query("login_name") loginName: String): Call<CourseCategoryModel>

        @GET("course/sectionInfo")
        fun sectionInfo(@Query("course_id") courseId: String, @Query("section_id") sectionId: String): Call<SectionInfoResp>

        @FormUrlEncoded
        @POST("course/saveProgress")
        fun saveProgress(@Field("login_name") loginName: String, @Field("course_id") courseId: String,
                         @Field("section_id") sectionId: String, @Field("package_id") packageId: String,
                         @Field("progress") progress: Int, @Field("start_time") startTime: String): Call<BaseModel>

        @FormUrlEncoded
        @POST("course/submitPlayStatus")
        fun submitPlayStatus(@Field("section_id") sectionId: String, @Field("package_id") packageId: String,
                             @Field("position") pos: Int): Call<BaseModel>

        @FormUrlEncoded
        @POST("course/takeStart")
        fun takeStart(@Field("course_id") courseId: String, @Field("section_id") sectionId: String,
                      @Field("package_id") packageId: String, @Field("study_id") studyId: String?): Call<BaseModel>
    }
}
