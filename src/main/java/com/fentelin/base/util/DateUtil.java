/*
 * Turns a timestamp in seconds into a short relative Chinese label for display.
 */
package com.fentelin.base.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * time 为秒。一分钟内为“刚刚”，一小时内为“N分钟前”，当天为“N小时前”，前一天为“昨天 HH:mm”，
     * 今年为“M月d日”，更早为“yyyy-MM-dd”。
     */
    public static String parseTime(Context context, long time) {
        // The seconds become milliseconds for Calendar, and diff is in seconds again. A time in
        // the future gives a negative diff, so it reads as 刚刚.
        long millis = time * 1000;
        long diff = (System.currentTimeMillis() - millis) / 1000;
        Calendar today = Calendar.getInstance();
        // today becomes midnight at the start of the current day in the default time zone.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (millis >= today.getTimeInMillis()) {
            return diff / 3600 + "小时前";
        } else if (millis >= today.getTimeInMillis() - 24 * 3600 * 1000L) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(millis));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
