package com.health.zc.commonlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers on "yyyy-MM-dd" strings. */
public class TimeUtils {

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    private static String addTo(String date, int field, int num) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dayFormat().parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date: " + date, e);
        }
        calendar.add(field, num);
        return dayFormat().format(calendar.getTime());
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
    public static String getEndData(String beginDate, int cycle) {
        return addTo(beginDate, Calendar.MONTH, cycle);
    }
}
