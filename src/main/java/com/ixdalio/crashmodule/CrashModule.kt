/*
 * Supplies the Application through a listener the host must set; getApplication throws if the
 * listener or its app is null.
 */
package com.ixdalio.crashmodule

import android.app.Application

class CrashModule {

    interface AppListener {
        fun getApp(): Application?
    }

    companion object {
        @JvmStatic
        var listener: AppListener? = null

        @JvmStatic
        fun getApplication(): Application {
            return listener?.getApp()!!
        }
    }
}
