/*
 * Shows a scanned string that was not opened as a link: ScanManager starts it with the text under
 * ARG_SHOW_TEXT, and onCreate puts that text into a TextView below a toolbar whose up arrow closes
 * the screen.
 */
package com.ixdalio.rx.scan

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.qx.R
import com.leaf.library.StatusBarUtil

class ScanResultActivity : AppCompatActivity() {
    companion object {
        const val ARG_SHOW_TEXT = "ARG_SHOW_TEXT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(findViewById(R.id.toolbar))
        //显示返回按钮
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        val textView = findViewById<TextView>(R.id.scan_result_text)
        // A missing extra shows empty text instead of failing.
        textView.text = intent.getStringExtra(ARG_SHOW_TEXT) ?: ""
    }

    /**
     * Only the toolbar up arrow is handled here; a null item or any other id falls through to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            return when (it.itemId) {
                android.R.id.home -> {
                    finish()
                    return true
                }
                else -> super.onOptionsItemSelected(item)
            }
        } ?: return super.onOptionsItemSelected(item)
    }

}
