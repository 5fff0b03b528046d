// Stand-in for the TBS SDK's ReaderWizard (com.tencent.tbs:tbssdk): whether its document reader runs on this platform.
package com.tencent.smtt.sdk;

import android.content.Context;

public class ReaderWizard {
    /** The stand-in reader (TbsReaderView) is plain Java and runs on every platform. */
    public static boolean isSupportCurrentPlatform(Context context) {
        return true;
    }
}
