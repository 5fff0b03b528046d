// Stand-in for the TBS SDK's QbSdk (com.tencent.tbs:tbssdk): the set-up of its X5 core. The served SDK downloads that
// core from its maker's server at run time; this stand-in has nothing to download, so its reader (TbsReaderView) is
// ready once initX5Environment has run.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    private static boolean coreInited;
    private static TbsListener tbsListener;   // hears nothing: no core is ever downloaded or installed

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /** Readies the core and reports it to callback at once. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        coreInited = true;
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(true);
        }
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    /** The core needs no download here, so it can always be loaded. */
    public static boolean canLoadX5(Context context) {
        return true;
    }

    public static boolean canLoadX5FirstTimeThirdApp(Context context) {
        return true;
    }

    public static boolean checkTbsValidity(Context context) {
        return true;
    }

    /** The stand-in plays no video. */
    public static boolean canLoadVideo(Context context) {
        return false;
    }

    public static boolean getTBSInstalling() {
        return false;
    }

    /** No downloaded core: version 0. */
    public static int getTbsVersion(Context context) {
        return 0;
    }

    /** Drops the readied core: initX5Environment must run again. */
    public static void reset(Context context) {
        coreInited = false;
    }

    /** Nothing downloaded to clear. */
    public static void clear(Context context) {
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /** No core is downloaded, on any network. */
    public static void setDownloadWithoutWifi(boolean allowed) {
    }
}
