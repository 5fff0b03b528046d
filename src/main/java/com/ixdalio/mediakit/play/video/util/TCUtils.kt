/*
 * Formats a count of seconds as a clock string. The Int overload widens its argument and delegates
 * to the Long version.
 */
package com.ixdalio.mediakit.play.video.util

import java.util.Locale

object TCUtils {
    /** 秒数格式化为 mm:ss，满一小时为 HH:mm:ss */
    @JvmStatic
    fun formattedTime(second: Long): String {
        val h = second / 3600
        // Example: 3725 gives h=1, m=125/60=2 and s=5, so 01:02:05, while 125 gives 02:05.
        val m = second % 3600 / 60
        val s = second % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun formattedTime(second: Int): String = formattedTime(second.toLong())
}
