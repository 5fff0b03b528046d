/*
 * Gets the overlay permission and reports the outcome through a listener kept in a static field.
 * request answers at once when the permission is already present. Otherwise it stores the listener
 * and starts this activity, which sends the user to this package's system overlay settings. When
 * the user returns, it rechecks the permission, reports the result and finishes.
 */
package com.ixdalio.mediakit.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/** 透明页面：跳到系统设置申请悬浮窗权限，返回后回调结果 */
public class FloatActivity extends Activity {
    private static final int REQUEST_OVERLAY = 756;
    private static PermissionListener permissionListener;

    public static synchronized void request(Context context, PermissionListener listener) {
        if (Util.hasPermission(context)) {
            listener.onSuccess();
            return;
        }
        permissionListener = listener;
        Intent intent = new Intent(context, FloatActivity.class);
        // NEW_TASK lets request start this page from an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_OVERLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            PermissionListener listener = permissionListener;
            // The field is cleared before the call, so a listener that calls request again keeps
            // its new listener.
            permissionListener = null;
            if (listener != null) {
                if (Util.hasPermission(this)) listener.onSuccess();
                else listener.onFail();
            }
            finish();
        }
    }
}
