/*
 * Uploads a list of image files one at a time and joins the strings the server returns with "|".
 * Each call to upload compresses picList[uploadIndex] on a new thread and sends it with
 * ApiCommon.uploadFile. On success it appends the result, advances the index and calls itself
 * again. Once the index passes the end, it delivers the joined string and resets. The index and
 * builder are companion state shared by every caller, so one sequence has to finish before the
 * next one starts.
 */
package com.ixdalio.rx.utils

import com.ixdalio.rx.extensions.compress
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.common.ApiCommon
import java.io.File

class UploadUtil {

    companion object {
        var uploadIndex = 0
        var bigImagesBuilder = StringBuilder()

        @JvmStatic
        fun upload(loginName: String, type: String, picList: List<String>, listener: UploadListener) {
            if (uploadIndex < picList.size) {
                // A separator goes before every item except the first, so uploads returning a, b
                // and c give "a|b|c". An empty list skips straight to success("").
                if (uploadIndex > 0) {
                    bigImagesBuilder.append("|")
                }
                Thread {
                    val file = File(picList[uploadIndex]).compress()
                    ApiCommon.uploadFile(loginName, type, file, object : Network.OnResponseImageStringListener {
                        override fun onFailure(status: Int, message: String) {
                            // A failure at any position discards the strings gathered so far and
                            // resets the index, so the next call starts again from the first
                            // picture.
                            uploadIndex = 0
                            bigImagesBuilder.delete(0, bigImagesBuilder.length)
                            listener.fail(message)
                        }

                        override fun onError(message: String) {
                            uploadIndex = 0
                            bigImagesBuilder.delete(0, bigImagesBuilder.length)
                            listener.fail(message)
                        }

                        override fun onSuccess(images: String) {
                            bigImagesBuilder.append(images)
                            uploadIndex++
                            upload(loginName, type, picList, listener)
                        }
                    })
                }.start()
            } else {
                // The index is reset before the listener runs. The builder is cleared only after
                // its contents have been read into path.
                uploadIndex = 0
                val path = bigImagesBuilder.toString()
                listener.success(path)
                bigImagesBuilder.delete(0, bigImagesBuilder.length)
            }
        }
    }

    /**
     * fail receives the server or network message, and success receives the "|"-joined result
     * strings.
     */
    interface UploadListener {
        fun fail(message: String)
        fun success(images: String)
    }
}
