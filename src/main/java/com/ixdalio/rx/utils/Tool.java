package com.ixdalio.rx.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class Tool {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** Letters, digits, Chinese characters and _ @ . - are allowed in names. */
    private static final Pattern LEGAL = Pattern.compile("^[A-Za-z0-9_@.\\-\\u4e00-\\u9fa5]+$");

    public static boolean isMobileNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /** True when the text holds a character that is not allowed (the name is illegal). */
    public static boolean isStringlegal(String text) {
        return text == null || !LEGAL.matcher(text).matches();
    }

    /** The text, or "" for null. */
    public static String getStringButNum(String text) {
        return text == null ? "" : text;
    }

    /** "M" → 男, "F" → 女, anything else → "". */
    public static String getUserGender(String sex) {
        if ("M".equalsIgnoreCase(sex)) return "男";
        if ("F".equalsIgnoreCase(sex)) return "女";
        return "";
    }

    /** 男 → 0, 女 → 1, anything else → -1 (nothing selected). */
    public static int getUserGenderRes(String label) {
        if ("男".equals(label)) return 0;
        if ("女".equals(label)) return 1;
        return -1;
    }

    public static boolean isTwoStringEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
