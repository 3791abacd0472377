package com.health.wxapp;

import android.app.Application;

import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.utils.Utils;

/** The app's start: the shared context and the stored preferences. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        PrefUtils.getInstance();
    }
}
