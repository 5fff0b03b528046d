/*
 * Receives callbacks from the Baidu push service and turns them into stored settings and calls on
 * the shared messageListener. A successful bind sets the bind flag. If the channel id differs from
 * the stored one, it also saves the new channel and user ids and tells the listener. Passthrough
 * messages and notification clicks both pass on only the custom content, with null becoming an
 * empty string. The tag callbacks and notification arrival only log.
 */
package com.ixdalio.rx.push

import android.content.Context
import android.util.Log

import com.baidu.android.pushservice.PushMessageReceiver

class MyPushMessageReceiver : PushMessageReceiver() {

    companion object {
        private const val TAG = "MyPushMessageReceiver"
    }

    override fun onBind(context: Context, errorCode: Int, appId: String, userId: String, channelId: String, requestId: String) {
        Log.d(TAG, "onBind errorCode=$errorCode appid=$appId userId=$userId channelId=$channelId requestId=$requestId")
        // An errorCode of 0 counts as success. Any other code leaves the bind flag and the stored
        // ids untouched.
        if (errorCode == 0) {
            // 绑定成功
            Push.setBind(context, true)
            val ps = PushSetting()
            // On a first bind the stored channel id is "", so any non-empty channelId triggers the
            // update. A rebind with the same channel writes nothing and fires no
            // onPushInfoUpdated.
            if (ps.getChannelId(context) != channelId) {
                ps.updateChannelId(context, channelId)
                ps.updateUserId(context, userId)
                // The ids are saved even when no listener is registered.
                messageListener?.onPushInfoUpdated()
            }
        }
    }

    override fun onMessage(context: Context, message: String, customContentString: String?) {
        Log.d(TAG, "透传消息 message=\"$message\" customContentString=$customContentString")
        // Only the custom content reaches the listener; the message text itself is logged and
        // dropped.
        messageListener?.onMessage(customContentString ?: "")
    }

    override fun onNotificationClicked(context: Context, title: String, description: String, customContentString: String?) {
        Log.d(TAG, "通知点击 title=\"$title\" description=\"$description\" customContent=$customContentString")
        messageListener?.onMessage(customContentString ?: "")
    }

    override fun onNotificationArrived(context: Context, title: String, description: String, customContentString: String) {
        Log.d(TAG, "onNotificationArrived  title=\"$title\" description=\"$description\" customContent=$customContentString")
    }

    override fun onSetTags(context: Context, errorCode: Int, successTags: MutableList<String>, failTags: MutableList<String>, requestId: String) {
        Log.d(TAG, "onSetTags errorCode=$errorCode sucessTags=$successTags failTags=$failTags requestId=$requestId")
    }

    override fun onDelTags(context: Context, errorCode: Int, successTags: MutableList<String>, failTags: MutableList<String>, requestId: String) {
        Log.d(TAG, "onDelTags errorCode=$errorCode sucessTags=$successTags failTags=$failTags requestId=$requestId")
    }

    override fun onListTags(context: Context, errorCode: Int, tags: MutableList<String>, requestId: String) {
        Log.d(TAG, "onListTags errorCode=$errorCode tags=$tags")
    }

    override fun onUnbind(context: Context, errorCode: Int, requestId: String) {
        Log.d(TAG, "onUnbind errorCode=$errorCode requestId = $requestId")
        // A failed unbind leaves the bind flag as it was.
        if (errorCode == 0) {
            // 解绑定成功
            Push.setBind(context, false)
        }
    }

}
