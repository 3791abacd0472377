package com.health.zc.commonlibrary.utils;

/** String helpers. */
public class StringUtils {

    /** true for null and for "" */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** the parts joined in order, a null part as "" */
    public static String builder(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null) builder.append(part);
        }
        return builder.toString();
    }
}
