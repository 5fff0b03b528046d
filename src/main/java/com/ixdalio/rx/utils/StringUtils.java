/*
 * Null, empty and whitespace-only text all count as blank after trim.
 */
package com.ixdalio.rx.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
