/*
 * Checks a scanned verification token with the server and, if it is accepted, hands it to the face
 * verification step. openActivity passes the token in an Intent, and onCreate starts a coroutine
 * that calls ApiScan. The outcome either closes the screen or is shown as text through a LiveData
 * observed by the single TextView, and tapping that text closes the screen.
 */
package com.ixdalio.rx.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ixdalio.qx.R
import com.ixdalio.rx.face.FaceKit
import com.ixdalio.rx.network.scan.ApiScan
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanVerifyActivity : AppCompatActivity(R.layout.activity_scan_verify) {
    /**
     * Starts with a "verifying" message; the coroutine writes with postValue because it may run
     * off the main thread, and the observer applies each value on the main thread.
     */
    private val result = MutableLiveData<String>("正在验证")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty token is still sent to the server rather than rejected here.
        val token = intent.getStringExtra(KEY_TOKEN) ?: ""
        result.observe(this, Observer<String> { text ->
            val textView = findViewById<AppCompatTextView>(R.id.scan_verify_result)
            textView.text = text
        })
        findViewById<AppCompatTextView>(R.id.scan_verify_result).setOnClickListener {
            finish()
        }
        GlobalScope.launch {
            try {
                val resp = ApiScan.scanVerifyToken(token)
                // Status 0 means accepted; any other status is shown with its message, e.g.
                // "expired(3)" for message "expired" and status 3.
                if (resp.status == 0) {
                    FaceKit.scanVerify(this@ScanVerifyActivity, token)
                    finish()
                } else {
                    result.postValue("${resp.message}(${resp.status})\n\n点击屏幕返回")
                }
            } catch (e: Exception) {
                // Network or parsing failures land here and show the exception message under a
                // fixed notice.
                result.postValue("扫码服务暂时不可用，点击屏幕返回\n${e.localizedMessage}")
            }
        }
    }

    companion object {
        private const val KEY_TOKEN = "KEY_TOKEN"
        fun openActivity(context: Context, token: String) {
            val intent = Intent(context, ScanVerifyActivity::class.java)
            intent.putExtra(KEY_TOKEN, token)
            context.startActivity(intent)
        }
    }
}
