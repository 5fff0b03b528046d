/*
 * Sends face images to the server for enrolment, verification, real-name checks and checks during
 * video playback. The first three wrappers build Api against SPECIAL_URL through Network.load,
 * enqueue the call and turn RxCallback results into a Network.OnResponseBaseListener call. The
 * caller therefore gets no response data, only success or an error. faceVerifyFromVideoPlaying
 * instead suspends and returns the BaseResp itself, built through Network.createApi without
 * passing SPECIAL_URL.
 */
package com.ixdalio.rx.network

import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 与人脸识别相关的API封装
 */
object FaceApi {

    /**
     * Paths are relative, so each endpoint resolves against whatever base URL the Api instance was
     * built with.
     */
    interface Api{

        @POST("add")
        @FormUrlEncoded
        fun faceAdd(@Field("faceImage") faceImage: String): Call<BaseModel>
        @POST("verify")
        @FormUrlEncoded
        fun faceVerify(@Field("faceImage", encoded = false)faceImage: String): Call<BaseModel>
        @POST("verifyUser")
        @FormUrlEncoded
        fun faceRealNameAuth(@Field("faceImage", encoded = false)faceImage: String,
                             @Field("idcard") idCard: String, @Field("realName") realName: String): Call<BaseModel>

       /**
        * Query parameters go into the URL and Field parameters into the form body; for example,
        * playPosition 120 is sent as time=120 in the query string.
        */
       @POST("takePhoto")
       @FormUrlEncoded
        suspend fun faceVerifyFromVideoPlaying(@Query("t") token: String = "",
                                       @Query("courseId") courseId:String,
                                       @Query("sectionId") sectionId: String,
                                       @Query("time") playPosition: Int,
                                       @Field("packageId") packageId: String,
                                       @Field("studyId") studyId: String,
                                       @Field("faceImage", encoded = false)faceImage: String,
                                       @Field("type") type: String,
                                       @Field("examId") examId: String): BaseResp
    }
    /**
     * The trailing slash makes Retrofit append the relative paths in Api to this URL instead of
     * replacing its last segment.
     */
    private var SPECIAL_URL = "https://index.example/user/face/"


    fun doFaceAdd(faceImage: String, listener: Network.OnResponseBaseListener){
        Network.load(Api::class.java, SPECIAL_URL)
                .faceAdd(faceImage)
                .enqueue(object : RxCallback<BaseModel>() {
                    override fun onResponse(model: BaseModel) {
                        listener.onSuccess()
                    }

                    // Unlike the other two wrappers, this one passes only the message, through
                    // onError, and drops errorCode.
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
    }

    fun doFaceVerify(faceImage: String, listener: Network.OnResponseBaseListener){
        Network.load(Api::class.java, SPECIAL_URL)
                .faceVerify(faceImage = faceImage)
                .enqueue(object : RxCallback<BaseModel>() {
                    override fun onResponse(model: BaseModel) {
                        listener.onSuccess()
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onFailure(errorCode, message)
                    }
                })
    }

    fun doFaceRealNameAuth(faceImage: String, idCard: String, realName: String, listener: Network.OnResponseBaseListener){
        Network.load(Api::class.java, SPECIAL_URL)
                .faceRealNameAuth(faceImage = faceImage, idCard = idCard, realName = realName)
                .enqueue(object : RxCallback<BaseModel>() {
                    override fun onResponse(model: BaseModel) {
                        listener.onSuccess()
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onFailure(errorCode, message)
                    }
                })
    }


    /**
     * type and examId default to empty strings, and token is never passed, so the Api default is
     * used. HTTP or network failures reach the caller as exceptions thrown from the suspending
     * call, not through a listener.
     */
    suspend fun faceVerifyFromVideoPlaying(courseId: String,
                                           sectionId: String,
                                           playPosition: Int,
                                           packageId: String,
                                           studyId: String,
                                           faceImage: String,
                                           type: String = "",
                                           examId: String = ""): BaseResp {
        return Network.createApi(Api::class.java).faceVerifyFromVideoPlaying(
                courseId = courseId,
                sectionId = sectionId,
                playPosition = playPosition,
                packageId = packageId,
                studyId = studyId,
                faceImage = faceImage,
                type = type,
                examId = examId
        )
    }
}
