// Stand-in for Tencent LiteAV's TXLiveBase: the console-log switch the players read.
package com.tencent.rtmp;

public class TXLiveBase {
    static volatile boolean consoleEnabled;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }
}
