package com.ixdalio.qx.download.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** 下载与耗时任务共用的线程池 */
object HttpUtil {
    private val executor: ExecutorService by lazy { Executors.newCachedThreadPool() }

    @JvmStatic
    fun getThreadPoolExecutor(): ExecutorService = executor
}
