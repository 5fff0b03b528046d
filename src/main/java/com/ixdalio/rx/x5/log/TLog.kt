/*
 * Wraps android.util.Log so a message is written only while DEBUG is true and the text is
 * non-empty. The overloads without a tag use LOG_TAG, and the tagged overloads also skip empty
 * tags.
 */
package com.ixdalio.rx.x5.log

import android.text.TextUtils
import android.util.Log

object TLog {
    private var LOG_TAG = "superFileLog"
    private var DEBUG = true

    fun e(log: String) {
        if (DEBUG&&!TextUtils.isEmpty(log))
            Log.e(LOG_TAG, "$log")
    }

    fun i( log: String) {
        if (DEBUG&&!TextUtils.isEmpty(log))
            Log.i(LOG_TAG, log)
    }

    fun i(tag: String, log: String) {
        // An empty tag drops the message instead of falling back to LOG_TAG.
        if (DEBUG&&(!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(log)))
            Log.i(tag, log)
    }

    fun d(tag: String, log: String) {
        if (DEBUG&&(!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(log)))
            Log.d(tag, log)
    }

    fun d(log: String) {
        if (DEBUG&&!TextUtils.isEmpty(log))
            Log.d(LOG_TAG, log)
    }

    fun e(tag: String, log: String) {
        if (DEBUG&&(!TextUtils.isEmpty(tag)&&!TextUtils.isEmpty(log)))
            Log.e(tag, log)
    }

}
