/*
 * Wraps two shared endpoints: voting on an item and uploading a file. Both build the Api service
 * via Network.load and enqueue the call, with an RxCallback forwarding the outcome to the
 * listener. addVote sends form fields and reports bare success. uploadFile sends a multipart
 * request and hands on only the returned url.
 */
package com.ixdalio.rx.network.common

import com.ixdalio.rx.network.BaseModel
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

object ApiCommon {

    fun addVote(loginName: String, businessId: String, type: String, l: Network.OnResponseBaseListener) {
        Network.load(Api::class.java).addVote(loginName, businessId, type).enqueue(object : RxCallback<BaseModel>() {
            override fun onResponse(model: BaseModel) = l.onSuccess()
            override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
        })
    }

    /** Sends one file; the answer's url (where the file is kept) reaches onSuccess. */
    fun uploadFile(loginName: String, type: String, file: File, l: Network.OnResponseImageStringListener) {
        // Plain-text media type reused for the login_name and type parts, so they travel as text
        // parts rather than files.
        val text = MediaType.parse("text/plain")
        // The file goes as the part named file, keeping its own name and typed as raw bytes; for
        // example, report.pdf is sent with filename report.pdf.
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        Network.load(Api::class.java).uploadFile(RequestBody.create(text, loginName), RequestBody.create(text, type), part)
            .enqueue(object : RxCallback<UploadModel>() {
                override fun onResponse(model: UploadModel) = l.onSuccess(model.url)
                override fun onFailure(errorCode: Int, message: String) = l.onFailure(errorCode, message)
            })
    }

    /** {status, message, url}. */
    class UploadModel : BaseModel() {
        var url: String = ""
    }

    interface Api {
        @FormUrlEncoded
        @POST("common/addVote")
        fun addVote(@Field("login_name") loginName: String, @Field("business_id") businessId: String,
                    @Field("type") type: String): Call<BaseModel>

        @Multipart
        @POST("common/uploadFile")
        fun uploadFile(@Part("login_name") loginName: RequestBody, @Part("type") type: RequestBody,
                       @Part file: MultipartBody.Part): Call<UploadModel>
    }
}
