/*
 * Lazily creates two process-wide objects under the class lock: a fixed pool of three threads, and
 * an OkHttp client. The client's interceptor moves each request to Network's host override when
 * one is set, replacing only scheme, host and port.
 */
package com.ixdalio.rx.utils;

import com.ixdalio.rx.network.Network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** One shared pool for downloads, and one client for plain file/picture downloads. */
public class HttpUtil {

    private static ExecutorService executor;
    private static OkHttpClient client;

    public static synchronized ExecutorService getThreadPoolExecutor() {
        if (executor == null) executor = Executors.newFixedThreadPool(3);
        return executor;
    }

    /** Client for downloads; it follows Network's host setting like the API client does. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String override = Network.INSTANCE.getNetworkConfig().getHostOverride();
                if (override == null) return chain.proceed(request);
                HttpUrl target = HttpUrl.get(override);
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }).build();
        }
        return client;
    }
}
