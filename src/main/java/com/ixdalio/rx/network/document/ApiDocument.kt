/*
 * Declares a Retrofit service for document endpoints under one fixed base URL, and static helpers
 * that each build the service through Network.load, enqueue one asynchronous request and forward
 * the outcome to a listener. Each helper unwraps the response in RxCallback.onResponse, passing
 * the model's list, the whole model or its document field. On failure most helpers pass only the
 * message, and getDocumentRead also passes the error code. The paged calls send a page size of 10
 * together with the caller's offset.
 */
package com.ixdalio.rx.network.document

import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.callback.RxCallback
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class ApiDocument {

    /**
     * Paths such as "read" are resolved against SPECIAL_URL, which ends with a slash so the
     * "document" segment stays in the final URL.
     */
    interface Document {
        @FormUrlEncoded
        @POST("read")
        fun readDocument(
            @Field("login_name") login_name: String?,
            @Field("id") id: String?,
            @Field("column_id") column_id: String?,
            @Field("action") action: String
        ): Call<DocumentReadModel>

        @GET("columns")
        fun columns(@Query("login_name") login_name: String, @Query("type") type: String): Call<ColumnModel>

        @GET("documents")
        fun documents(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String?,
            @Query("column_id") column_id: String?,
            @Query("type") type: String?,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentModel>

        @GET("categories")
        fun categories(
            @Query("login_name") login_name: String?,
            @Query("category_id") category_id: String?,
            @Query("page_offset") page_offset: Int,
            @Query("page_size") page_size: Int
        ): Call<DocumentCategoryModel>
    }

    companion object {
        private const val SPECIAL_URL = "https://indexrxn.ixdalio.com/document/"

        /**
         * Used by getCategory and getDocuments. For example, an offset of 20 produces the query
         * values page_offset=20 and page_size=10.
         */
        private const val PAGE_SIZE = 10

        /**
         * Requests one page of categories and gives listener.onSuccess the model's list rather
         * than the wrapper. On failure the errorCode is discarded and only the message reaches
         * onError.
         */
        fun getCategory(
            login_name: String?, category_id: String, page_offset: Int,
            listener: Network.OnResponseListListener<DocumentCategory>
        ) {
            Network.load(
                Document::class.java, SPECIAL_URL
            ).categories(
                login_name, category_id, page_offset, PAGE_SIZE
            ).enqueue(
                object : RxCallback<DocumentCategoryModel>() {
                    override fun onResponse(model: DocumentCategoryModel) {
                        listener.onSuccess(model.list)
                    }

                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onError(message)
                    }
                })
        }

        /**
         * This call is not paged, so no offset or page size is sent. The listener receives
         * model.list.
         */
        fun getColumns(
            login_name: String, type: String,
            listener: Network.OnResponseListListener<DocumentColumn>
        ) {
            Network.load(
                Document::class.java, SPECIAL_URL
            ).columns(
                login_name, type
            ).enqueue(object : RxCallback<ColumnModel>() {
                override fun onFailure(errorCode: Int, message: String) {
                    listener.onError(message)
                }

                override fun onResponse(model: ColumnModel) {
                    listener.onSuccess(model.list)
                }
            })
        }

        /**
         * Unlike the list helpers, this passes the whole DocumentModel to onSuccess instead of
         * extracting a list.
         */
        fun getDocuments(
            login_name: String?, category_id: String?, column_id: String, type: String,
            page_offset: Int, listener: Network.OnResponseModelListener<DocumentModel>
        ) {
            Network.load(
                Document::class.java, SPECIAL_URL
            ).documents(
                login_name, category_id, column_id, type, page_offset, PAGE_SIZE
            ).enqueue(object : RxCallback<DocumentModel>() {
                override fun onFailure(errorCode: Int, message: String) {
                    listener.onError(message)
                }

                override fun onResponse(model: DocumentModel) {
                    listener.onSuccess(model)
                }
            })
        }

        /**
         * This is the only helper that forwards errorCode, through listener.onFailure instead of
         * onError. On success the listener receives model.document.
         */
        fun getDocumentRead(
            login_name: String?, id: String?, column_id: String?, action: String,
            listener: Network.OnResponseModelListener<DocumentReadEntity>
        ) {
            Network.load(
                Document::class.java, SPECIAL_URL
            ).readDocument(
                login_name, id, column_id, action
            ).enqueue(
                object : RxCallback<DocumentReadModel>() {
                    override fun onFailure(errorCode: Int, message: String) {
                        listener.onFailure(errorCode, message)
                    }

                    override fun onResponse(model: DocumentReadModel) {
                        listener.onSuccess(model.document)
                    }
                }
            )
        }
    }

}
