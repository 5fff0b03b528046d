package com.ixdalio.rx.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** A duration in ms as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getShortTimeStr(long ms) {
        long s = Math.max(ms, 0) / 1000;
        long h = s / 3600, m = s % 3600 / 60, sec = s % 60;
        if (h > 0) return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, sec);
        return String.format(Locale.CHINA, "%02d:%02d", m, sec);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as a description: 刚刚, N分钟前, N小时前 (same day), 昨天 HH:mm,
     * MM-dd HH:mm (same year), else yyyy-MM-dd. Text that does not parse is returned as it is.
     */
    public static String getDateTimeDescription(String time) {
        if (time == null) return "";
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        if (date == null) return time;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        long diff = now.getTimeInMillis() - then.getTimeInMillis();
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        int dayDiff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (diff >= 0 && sameYear && dayDiff == 0) {
            if (diff < 60 * 1000) return "刚刚";
            if (diff < 60 * 60 * 1000) return diff / 60000 + "分钟前";
            return diff / 3600000 + "小时前";
        }
        if (diff >= 0 && sameYear && dayDiff == 1) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (sameYear) return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
