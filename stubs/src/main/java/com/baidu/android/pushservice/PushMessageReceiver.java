// Stand-in for Baidu push's PushMessageReceiver: receives what the stand-in PushManager broadcasts and calls the matching callback.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** The action PushManager broadcasts to the app; the manifest's receiver must filter on it. */
    public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
    static final String METHOD = "method";
    static final String ON_BIND = "onBind", ON_UNBIND = "onUnbind", ON_MESSAGE = "onMessage",
            ON_NOTIFICATION_ARRIVED = "onNotificationArrived", ON_NOTIFICATION_CLICKED = "onNotificationClicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(METHOD);
        if (method == null) return;
        int error = intent.getIntExtra("errorCode", 0);
        String requestId = intent.getStringExtra("requestId");
        // Only the bind, unbind, message and notification callbacks are dispatched; onSetTags,
        // onDelTags and onListTags are never called in this stub, while the Baidu push SDK calls
        // them in reply to its tag requests.
        switch (method) {
            case ON_BIND:
                onBind(context, error, intent.getStringExtra("appId"), intent.getStringExtra("userId"),
                        intent.getStringExtra("channelId"), requestId);
                break;
            case ON_UNBIND:
                onUnbind(context, error, requestId);
                break;
            case ON_MESSAGE:
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContent"));
                break;
            case ON_NOTIFICATION_ARRIVED:
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("customContent"));
                break;
            case ON_NOTIFICATION_CLICKED:
                onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("customContent"));
                break;
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);
}
