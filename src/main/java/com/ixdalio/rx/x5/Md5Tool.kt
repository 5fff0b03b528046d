package com.ixdalio.rx.x5

import java.security.MessageDigest

object Md5Tool {
    /** url 的 MD5 (32位小写十六进制), 用作缓存文件名. */
    fun hashKey(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
}
