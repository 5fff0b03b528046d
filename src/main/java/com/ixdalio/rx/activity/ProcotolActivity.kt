/*
 * Reads the agreement type from the intent and picks a toolbar title for it. It then loads the
 * matching page from the H5 server into a WebView, with the progress bar hidden.
 */
package com.ixdalio.rx.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network

/**
 * Shows one agreement page by extra "ProtocolType": 9991 register agreement, 9992 service
 * agreement, 9993 privacy policy, 9994 face authentication agreement.
 */
class ProcotolActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        // When the extra is missing, the type falls back to 9992, so the service agreement is
        // shown.
        val type = intent.getIntExtra("ProtocolType", 9992)
        val toolbar = findViewById<Toolbar>(R.id.web_toolbar)
        // Any type not listed, 9992 included, gets the service agreement title, while the URL
        // still carries the raw type.
        toolbar.title = when (type) {
            9991 -> "注册协议"
            9993 -> "隐私政策"
            9994 -> "认证服务协议"
            else -> "服务协议"
        }
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<View>(R.id.web_progress).visibility = View.GONE
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        // The type is sent to the page as the query value, e.g. 9993 loads
        // .../protocol/index.html?type=9993.
        webView.loadUrl("${Network.h5Url}/h5/app/protocol/index.html?type=$type")
    }
}
