/*
 * Checks the overlay permission, treating it as granted below API 23 because
 * Settings.canDrawOverlays exists only from API 23.
 */
package com.ixdalio.mediakit.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class Util {
    /** 是否已有悬浮窗权限 */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }
}
