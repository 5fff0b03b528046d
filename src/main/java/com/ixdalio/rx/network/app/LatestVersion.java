/*
 * Read-only record of the newest app release: build and min_build numbers, version name,
 * description and download URL.
 */
package com.ixdalio.rx.network.app;

public class LatestVersion {
    private int build;
    private int min_build;
    private String version;
    private String desc;
    private String download_url;

    public int getBuild() { return build; }
    public int getMin_build() { return min_build; }
    public String getVersion() { return version; }
    public String getDesc() { return desc; }
    public String getDownload_url() { return download_url; }
}
