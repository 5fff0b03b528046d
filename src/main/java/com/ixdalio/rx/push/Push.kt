/*
 * Drives PushManager according to the on/off switch kept in PushSetting. It also holds the single
 * process-wide listener that MyPushMessageReceiver calls for binds and messages.
 */
package com.ixdalio.rx.push

import android.content.Context

import com.baidu.android.pushservice.PushManager

/**
 * Only one listener exists at a time; registerMessageListener replaces any earlier one.
 */
var messageListener: PushMessageListener? = null

class Push {
    companion object {
        @JvmStatic
        fun initPush(context: Context) {
            PushManager.startWork(context.applicationContext, 0, "YOUR_BAIDU_PUSH_API_KEY")
            // startWork always runs first. If the saved switch is off, work is stopped straight
            // after. A fresh install reads true, so push stays on.
            if (!PushSetting().isAvailable(context)) {
                PushManager.stopWork(context)
            }
        }

        @JvmStatic
        fun updateStatus(context: Context, isOpen: Boolean) {
            // The switch is saved before resuming or stopping, so the next initPush follows the
            // same choice.
            PushSetting().updatePushStatus(context, isOpen)
            if (isOpen) {
                PushManager.resumeWork(context)
            } else {
                PushManager.stopWork(context)
            }
        }

        @JvmStatic
        fun setBind(context: Context, flag: Boolean) {
            val bindFlag = if (flag) "ok" else "not"
            PushSetting().updateBindFlag(context, bindFlag)
        }

        @JvmStatic
        fun registerMessageListener(l: PushMessageListener) {
            messageListener = l
        }
    }
}
