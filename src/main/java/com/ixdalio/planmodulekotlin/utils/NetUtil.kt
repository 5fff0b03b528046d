/*
 * Reports connectivity from the system ConnectivityManager. isWifi checks only the currently
 * active network, while isNetworkAvailable scans every network the manager knows about. Both are
 * stateless and read fresh state on each call.
 */
package com.ixdalio.planmodulekotlin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import java.util.ArrayList

class NetUtil {
    companion object {
        @JvmStatic
        fun isWifi(mContext: Context): Boolean {
            val connectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo
            // With no active network, activeNetworkInfo is null, so this returns false rather than
            // failing.
            return activeNetInfo != null && activeNetInfo.type == ConnectivityManager.TYPE_WIFI
        }

        /**
         * 只要有一个网络处于已连接状态即返回 true
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivitymanager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkinfos = connectivitymanager.allNetworkInfo
            var isAvailable = false
            // If allNetworkInfo yields null, the block is skipped and isAvailable stays false.
            // Otherwise every entry in the CONNECTED state sets the flag, so a single connected
            // network is enough.
            val networkinfoAry = networkinfos?.let { networkinfo ->
                var netInfoAry = ArrayList<NetworkInfo>()
                for(index in networkinfo.indices){
                    if (networkinfo[index].state == NetworkInfo.State.CONNECTED){
                        netInfoAry.add(networkinfo[index])
                        isAvailable = true
                    }
                }
                netInfoAry
            }
            return isAvailable
        }
    }
}
