/*
 * Decides whether the app is in the foreground by combining two ActivityManager checks. The
 * current process must have foreground importance, and the top activity of the most recent task
 * must have a class name that begins with a fixed package prefix. Separately, it reads a value
 * from the application's manifest meta-data, trying a string lookup first and then an integer
 * lookup.
 */
package com.ixdalio.rx.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/**
 * PackageTool，主要是返回一些包名信息
 */
public class PkgTool {

    /**
     * 判断程序是否在前台运行
     */
    public static boolean isRunningForeground(Context context) {
        // The test is a prefix match on the class name, so any activity class under this package
        // counts as foreground.
        String currentPackageName = "com.ixdalio.app.zyjnts.lu.jinan";
        String topActivityClassName = PkgTool.getTopActivityName(context);
        System.out.println("packageName=" + currentPackageName + ",topActivityClassName=" + topActivityClassName);
        if (topActivityClassName != null && topActivityClassName.startsWith(currentPackageName)) {
            System.out.println("---> isRunningForeGround");
            return true;
        } else {
            System.out.println("---> isRunningBackGround");
            return false;
        }
    }

    /**
     * 获取栈顶activity的类名
     */
    private static String getTopActivityName(Context context) {
        // Stays null unless the own-process importance check passes, and a null makes
        // isRunningForeground report background.
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

        // The top activity is read only when this process itself has foreground importance.
        if (runningTaskInfos != null && isOwnProcessForeground(activityManager)) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 判断当前进程是否处于前台
     */
    private static boolean isOwnProcessForeground(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Matches this process by pid; a null list, or a list without this pid, counts as not
        // foreground.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 从 Manifest.meta-data 获取指定key的值
     *
     * @param ctx     Context
     * @param metaKey meta-data的key
     * @return meta-data的值
     */
    public static String getMetaValue(Context ctx, String metaKey) {
        ApplicationInfo appInfo;
        Bundle metaData = null;
        String channel = null;
        try {
            if (ctx == null || metaKey == null) {
                return null;
            }

            // GET_META_DATA is needed for appInfo.metaData to be loaded; without it the bundle is
            // absent and null is returned.
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                metaData = appInfo.metaData;
            }

            if (null != metaData) {
                channel = metaData.getString(metaKey);
                // A meta-data value written as a number is stored as an integer, so getString
                // gives null for it. If StringUtils.isBlank counts that null as blank, a value of
                // 12345 comes back as "12345". getInt yields 0 for an absent key.
                if (StringUtils.isBlank(channel)) {
                    channel = String.valueOf(metaData.getInt(metaKey));
                }
            }
        } catch (Exception e) {
            // 忽略，返回当前已取得的值
        }
        return channel;
    }
}
