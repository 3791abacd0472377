/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): its log helper, writing to android.util.Log. */
package com.netease.neliveplayer.playerkit.common.log;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
