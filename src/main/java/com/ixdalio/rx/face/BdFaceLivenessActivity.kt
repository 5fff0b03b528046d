/*
 * Runs one face check as an activity started for a result. onCreate reads the FaceRequestData
 * extra, shows a tip and starts the camera. onActivityResult turns the returned picture into
 * Base64 JPEG text. submit then routes it by apiType, either to a callback-based FaceApi call or
 * to a suspend call run by suspendCall. The outcomes end in pass, fail or the restart result, and
 * each of these sets the result and finishes the activity.
 */
package com.ixdalio.rx.face

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixdalio.rx.network.FaceApi
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.scan.ApiScan
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * Liveness step: takes a face picture with the camera (the face SDK's device step), then submits
 * it to the server call that the request's apiType names. Result: RESULT_OK when the server
 * accepts it; 102 when a playing-video check says the section must start again; else canceled.
 */
class BdFaceLivenessActivity : AppCompatActivity() {

    companion object {
        /**
         * The caller checks this result code to replay the section. It is set only for
         * VideoPlayingVerify when the server answers status 2.
         */
        const val RESULT_RESTART_SECTION = 102
        private const val REQUEST_CAPTURE = 1
    }

    private lateinit var requestData: FaceRequestData
    private lateinit var tip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With as? and the fallback, a missing or differently typed extra gives a default request
        // instead of a crash.
        requestData = intent.getParcelableExtra<Parcelable>(FaceKit.FACE_REQUEST_DATA) as? FaceRequestData ?: FaceRequestData()
        tip = TextView(this).apply { gravity = Gravity.CENTER; textSize = 18f; text = "请正对屏幕，保持光线充足" }
        setContentView(tip)
        // The camera starts only on first creation. After a recreation the earlier capture is
        // still pending and its result arrives at the new instance, so starting it again would
        // open a second camera.
        if (savedInstanceState == null) {
            val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("android.intent.extras.CAMERA_FACING", 1)
            try {
                // This throws when no app handles image capture, and the catch turns that into
                // fail.
                startActivityForResult(capture, REQUEST_CAPTURE)
            } catch (e: Exception) {
                fail("无法打开相机")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        // No EXTRA_OUTPUT is given, so the camera app returns a small bitmap in the "data" extra,
        // and that is the only picture used.
        val bitmap = data?.extras?.get("data") as? Bitmap
        // A cancelled capture or a missing bitmap cancels without a toast, unlike fail.
        if (resultCode != Activity.RESULT_OK || bitmap == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        tip.text = "正在验证..."
        val out = ByteArrayOutputStream()
        // The picture is encoded as JPEG at quality 90, then Base64 with NO_WRAP so the text has
        // no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        submit(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP))
    }

    private fun submit(image: String) {
        val listener = object : Network.OnResponseBaseListener {
            override fun onSuccess() = pass()
            override fun onFailure(status: Int, message: String) = fail(message)
            override fun onError(message: String) = fail(message)
        }
        val d = requestData
        when (d.apiType) {
            FaceVerifyApiType.Add -> FaceApi.doFaceAdd(image, listener)
            FaceVerifyApiType.Verify -> FaceApi.doFaceVerify(image, listener)
            FaceVerifyApiType.RealNameAuth -> FaceApi.doFaceRealNameAuth(image, d.idCard, d.realName, listener)
            // ScanVerify and VideoPlayingVerify use suspend APIs that return BaseResp. The other
            // types use the listener above.
            FaceVerifyApiType.ScanVerify -> suspendCall { ApiScan.scanVerifyFace(d.token, image) }
            FaceVerifyApiType.VideoPlayingVerify -> suspendCall {
                FaceApi.faceVerifyFromVideoPlaying(d.courseId, d.sectionId, d.playPosition, d.packageId, d.studyId, image, d.type, d.examId)
            }
            // None accepts at once and makes no server call.
            FaceVerifyApiType.None -> pass()
        }
    }

    /**
     * The call runs on GlobalScope, so finishing the activity does not cancel it. runCatching
     * turns a thrown error into a failure whose message is shown, and the answer is handled on the
     * UI thread.
     */
    private fun suspendCall(call: suspend () -> com.ixdalio.rx.network.BaseResp) {
        GlobalScope.launch {
            val result = runCatching { call() }
            runOnUiThread {
                val resp = result.getOrNull()
                when {
                    resp == null -> fail(result.exceptionOrNull()?.message ?: "网络异常")
                    resp.status == 0 -> pass()
                    // Status 2 means restart only for VideoPlayingVerify. For any other type it
                    // falls through to fail.
                    resp.status == 2 && requestData.apiType == FaceVerifyApiType.VideoPlayingVerify -> {
                        Toast.makeText(this@BdFaceLivenessActivity, resp.message, Toast.LENGTH_LONG).show()
                        setResult(RESULT_RESTART_SECTION)
                        finish()
                    }
                    else -> fail(resp.message)
                }
            }
        }
    }

    private fun pass() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun fail(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
