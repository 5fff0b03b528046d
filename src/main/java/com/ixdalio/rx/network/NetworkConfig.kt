package com.ixdalio.rx.network

import android.content.SharedPreferences

class NetworkConfig {
    /** Preferences the API caches keep their data in; none by default. */
    var sharedPreferencesForApi: () -> SharedPreferences? = { null }

    /**
     * Test/start setting, off (null) by default. When set (e.g. "http://127.0.0.1:1234"), every
     * request goes to this scheme, host and port, path and query kept.
     */
    var hostOverride: String? = null

    private var argsBlock: () -> Map<String, String> = { emptyMap() }

    /** Arguments every later request carries (added to its query). */
    fun setDefaultArgs(block: () -> Map<String, String>) {
        argsBlock = block
    }

    internal fun defaultArgs(): Map<String, String> = argsBlock()
}
