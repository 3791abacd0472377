package com.health.zc.commonlibrary.widget.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The date texts of CustomDatePicker: "yyyy-MM-dd HH:mm" with the time, "yyyy-MM-dd" without. */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String long2Str(long timestamp, boolean isPreciseTime) {
        String pattern = isPreciseTime ? DATE_TIME_FORMAT_PATTERN : DATE_FORMAT_PATTERN;
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp));
    }

    /** Reads a date with seconds, minutes or no time; null when the text is none of these. */
    static Long str2Long(String dateStr) {
        if (dateStr == null) return null;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", DATE_TIME_FORMAT_PATTERN, DATE_FORMAT_PATTERN}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr).getTime();
            } catch (ParseException ignored) {
                // try the next, shorter pattern
            }
        }
        return null;
    }
}
