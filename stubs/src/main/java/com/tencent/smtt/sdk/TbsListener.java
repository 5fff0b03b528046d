// Stand-in for the TBS SDK's TbsListener (com.tencent.tbs:tbssdk): progress of the X5 core's download and install.
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
