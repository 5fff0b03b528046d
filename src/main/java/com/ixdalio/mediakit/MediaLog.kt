/*
 * Writes debug and info messages under the "MediaKit" tag, each prefixed with the calling file,
 * method and line, and only while MediaKit.showMediaLog is true.
 */
package com.ixdalio.mediakit

import android.util.Log

object MediaLog {
    private const val modelName = "MediaKit"
    /**
     * These shared fields hold the last caller's location. Each d or i call overwrites them just
     * before formatMsg reads them.
     */
    private var fileName = ""
    private var methodName = ""
    private var lineNumber = -1
    fun d(msg: String) {
        if (MediaKit.showMediaLog) {
            // A new Throwable captures the current stack, which gives output such as "Foo.kt >
            // bar[42] : msg".
            val ste = Throwable().stackTrace
            getCodeLocation(ste)
            Log.d(modelName, formatMsg(msg))
        }
    }

    fun i(msg: String) {
        if (MediaKit.showMediaLog) {
            val ste = Throwable().stackTrace
            getCodeLocation(ste)
            Log.i(modelName, formatMsg(msg))
        }
    }

    private fun formatMsg(msg: String): String {
        return "$fileName > $methodName[$lineNumber] : $msg"
    }

    // ste[1] is the frame that called d() or i()
    private fun getCodeLocation(ste: Array<StackTraceElement>) {
        fileName = ste[1].fileName
        methodName = ste[1].methodName
        lineNumber = ste[1].lineNumber
    }
}
