/*
 * Edit text that calls the registered listener when Back is released before the input method sees
 * the key. It then passes the key on unchanged.
 */
package com.ixdalio.rx.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText

/** EditText that reports Back pressed while it has focus (the soft keyboard is up). */
class BackEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyle) {

    interface BackListener {
        fun back(view: TextView)
    }

    private var backListener: BackListener? = null

    fun setBackListener(listener: BackListener) {
        backListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_UP triggers the call, so one Back press reports once rather than for both
        // down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) backListener?.back(this)
        return super.onKeyPreIme(keyCode, event)
    }
}
