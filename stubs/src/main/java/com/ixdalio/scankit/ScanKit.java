// Stand-in for the scankit module's ScanKit: opens the scan screen and hands the code it reads to the registered ScanResult.
package com.ixdalio.scankit;

import android.app.Activity;
import android.content.Intent;

public class ScanKit {
    private static ScanResult scanResult;

    public static void setScanResult(ScanResult result) {
        scanResult = result;
    }

    public static void openScanActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    static void deliver(String text) {
        ScanResult result = scanResult;
        if (result != null) result.onScanResult(text);
    }
}
