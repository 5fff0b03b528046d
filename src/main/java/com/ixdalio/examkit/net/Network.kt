/*
 * Holds the single host-supplied NetworkConfig. It is null until setNetworkConfig is called, and
 * each later call replaces it.
 */
package com.ixdalio.examkit.net

/** 持有宿主设置的网络配置 */
object Network {
    private var config: NetworkConfig? = null

    @JvmStatic
    fun getNetworkConfig(): NetworkConfig? = config

    @JvmStatic
    fun setNetworkConfig(config: NetworkConfig) {
        this.config = config
    }
}
