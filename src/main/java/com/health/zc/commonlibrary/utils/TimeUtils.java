package com.health.zc.commonlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers on "yyyy-MM-dd" strings ("yyyy-MM-dd HH:mm" where a time is given too). */
public class TimeUtils {

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /** the format of the given text: the date, with minutes or seconds when it carries them */
    private static SimpleDateFormat formatOf(String date) {
        if (date != null && date.length() >= 19) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (date != null && date.length() >= 16) return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        return dayFormat();
    }

    private static String addTo(String date, int field, int num) {
        SimpleDateFormat format = formatOf(date);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + date, e);
        }
        calendar.add(field, num);
        return format.format(calendar.getTime());
    }

    /** today, "yyyy-MM-dd" */
    public static String getDataNow() {
        return dayFormat().format(new Date());
    }

    /** the date num days after the given one (before it when num is negative) */
    public static String dateAfterNum(String date, int num) {
        return addTo(date, Calendar.DAY_OF_MONTH, num);
    }

    /** the day a cycle of the given number of months, begun on the given date, reaches */
    public static String getEndDate(String beginDate, int cycle) {
        return addTo(beginDate, Calendar.MONTH, cycle);
    }

    /** the date num months after the given one, in its format */
    public static String monthAfterNum(String date, int num) {
        return addTo(date, Calendar.MONTH, num);
    }

    /** the date num years after the given one (before it when num is negative), in its format */
    public static String yearAfterNum(String date, int num) {
        return addTo(date, Calendar.YEAR, num);
    }

    /** the age in whole years today of one born on the "yyyy-MM-dd" date; 0 for no date */
    public static int getAgeByBirth(String birth) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(dayFormat().parse(birth));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        int monthDiff = now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        if (monthDiff < 0 || monthDiff == 0 && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * the time left of a span of the given number of days that began at startTime (epoch
     * milliseconds), e.g. "23小时59分钟"; "0分钟" once it has ended
     */
    public static String getTimeDiff(long startTime, int days) {
        long left = Math.max(0, startTime + days * 24L * 60 * 60 * 1000 - System.currentTimeMillis());
        long minutes = left / (60 * 1000);
        long d = minutes / (24 * 60);
        long h = minutes / 60 % 24;
        long m = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (d > 0) builder.append(d).append("天");
        if (d > 0 || h > 0) builder.append(h).append("小时");
        return builder.append(m).append("分钟").toString();
    }
}
