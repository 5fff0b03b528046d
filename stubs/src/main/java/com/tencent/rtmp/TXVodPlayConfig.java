// Stand-in for Tencent LiteAV's TXVodPlayConfig: the on-demand player's cache settings.
package com.tencent.rtmp;

public class TXVodPlayConfig {
    String cacheFolderPath;
    int maxCacheItems;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int max) {
        maxCacheItems = max;
    }
}
