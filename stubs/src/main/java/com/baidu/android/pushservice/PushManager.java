// Stand-in for Baidu push's PushManager: binding issues this install's channel/user ids to the app's PushMessageReceiver; deliverMessage/deliverNotificationClick hand a payload in.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "baidu_pushservice_stub";
    private static String apiKey;
    private static boolean working;

    /** Starts push for the app: binds and reports appId, userId and channelId (kept for this install) to onBind. */
    public static synchronized void startWork(Context context, int bindType, String key) {
        apiKey = key;
        bind(context);
    }

    /** Stops push: the receiver gets onUnbind and no payload is delivered until resumeWork. */
    public static synchronized void stopWork(Context context) {
        if (!working) return;
        working = false;
        send(context, new Intent().putExtra(PushMessageReceiver.METHOD, PushMessageReceiver.ON_UNBIND)
                .putExtra("errorCode", 0).putExtra("requestId", requestId()));
    }

    public static synchronized void resumeWork(Context context) {
        if (!working && apiKey != null) bind(context);
    }

    /** Hook: a pass-through message arrives; delivered to onMessage while push works. */
    public static synchronized boolean deliverMessage(Context context, String message, String customContent) {
        if (!working) return false;
        send(context, new Intent().putExtra(PushMessageReceiver.METHOD, PushMessageReceiver.ON_MESSAGE)
                .putExtra("message", message).putExtra("customContent", customContent));
        return true;
    }

    /** Hook: a notification arrives and the user taps it; delivered to onNotificationArrived then onNotificationClicked. */
    public static synchronized boolean deliverNotificationClick(Context context, String title, String description, String customContent) {
        if (!working) return false;
        for (String method : new String[]{PushMessageReceiver.ON_NOTIFICATION_ARRIVED, PushMessageReceiver.ON_NOTIFICATION_CLICKED}) {
            send(context, new Intent().putExtra(PushMessageReceiver.METHOD, method).putExtra("title", title)
                    .putExtra("description", description).putExtra("customContent", customContent));
        }
        return true;
    }

    private static void bind(Context context) {
        working = true;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = sp.getString("channelId", null);
        String userId = sp.getString("userId", null);
        if (channelId == null || userId == null) {
            channelId = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            userId = Long.toString(UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
            sp.edit().putString("channelId", channelId).putString("userId", userId).apply();
        }
        String appId = Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE);
        send(context, new Intent().putExtra(PushMessageReceiver.METHOD, PushMessageReceiver.ON_BIND)
                .putExtra("errorCode", 0).putExtra("appId", appId).putExtra("userId", userId)
                .putExtra("channelId", channelId).putExtra("requestId", requestId()));
    }

    private static String requestId() {
        return Long.toString(System.currentTimeMillis());
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setAction(PushMessageReceiver.ACTION).setPackage(context.getPackageName()));
    }
}
