package com.health.zc.commonlibrary.utils;

import android.util.Log;

/** Log lines of the app. */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** logs a reply body under its tag with a header line naming what it is */
    public static void printJson(String tag, String json, String header) {
        Log.d(tag, header + ": " + json);
    }
}
