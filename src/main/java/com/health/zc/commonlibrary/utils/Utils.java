package com.health.zc.commonlibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/** Holds the application context, set once by the application at its start. */
public class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) throw new NullPointerException("Utils.init was not called");
        return context;
    }
}
