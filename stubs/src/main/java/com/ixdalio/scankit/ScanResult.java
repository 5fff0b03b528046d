// Stand-in for the scankit module's ScanResult: receives the text of a scanned code.
package com.ixdalio.scankit;

public abstract class ScanResult {
    public abstract void onScanResult(String result);
}
