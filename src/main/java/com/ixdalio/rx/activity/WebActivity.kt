package com.ixdalio.rx.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.qx.R

/**
 * Shows the web page of extra "Url". Extra "ENABLE_BACK" false blocks Back (tests inside a
 * course); such a page ends itself through the script bridge `android`, which hands the result
 * back as "TEST_RESULT" (9003 passed, 9004 study again). "title_bar_mode=none" in the URL hides
 * the title bar.
 */
class WebActivity : AppCompatActivity() {

    companion object {
        const val TEST_PASSED = 9003
        const val TEST_AGAIN = 9004
    }

    private lateinit var webView: WebView
    private var enableBack = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val url = intent.getStringExtra("Url") ?: ""
        enableBack = intent.getBooleanExtra("ENABLE_BACK", true)
        val toolbar = findViewById<Toolbar>(R.id.web_toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        if (url.contains("title_bar_mode=none")) toolbar.visibility = View.GONE
        val progress = findViewById<ProgressBar>(R.id.web_progress)
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(Bridge(), "android")
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("old form kept for older WebViews")
            override fun shouldOverrideUrlLoading(view: WebView, target: String): Boolean {
                if (target.startsWith("http://") || target.startsWith("https://")) return false
                // Other schemes (tel:, mailto:, app links) go to the system.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target))) }
                return true
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                progress.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                toolbar.title = title
            }
        }
        webView.loadUrl(url)
    }

    inner class Bridge {
        /** The page's test is over; passed = true continues, false studies the section again. */
        @JavascriptInterface
        fun testResult(passed: Boolean) = runOnUiThread {
            setResult(Activity.RESULT_OK, Intent().putExtra("TEST_RESULT", if (passed) TEST_PASSED else TEST_AGAIN))
            finish()
        }

        @JavascriptInterface
        fun close() = runOnUiThread { finish() }
    }

    @Deprecated("Back goes through the page history first")
    override fun onBackPressed() {
        if (!enableBack) return
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
