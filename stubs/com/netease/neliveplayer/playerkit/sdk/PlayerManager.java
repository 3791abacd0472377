/*
 * Stand-in for the NetEase live player SDK's entry point. The player is a renderer and is not
 * rebuilt: PlayerManager builds players that keep their state (start, pause, seek, mute,
 * position, duration) and call their observers, drawing nothing.
 */
package com.netease.neliveplayer.playerkit.sdk;

import android.content.Context;
import android.provider.Settings;

import com.netease.neliveplayer.playerkit.sdk.model.SDKInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public class PlayerManager {
    public static void init(Context context, SDKOptions options) {
        // the stand-in decodes nothing in hardware
        if (options != null && options.supportDecodeListener != null) {
            options.supportDecodeListener.onSupportDecode(false);
        }
    }

    public static SDKInfo getSDKInfo(Context context) {
        return new SDKInfo("stand-in", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static VodPlayer buildVodPlayer(Context context, String url, VideoOptions options) {
        return new VodPlayer(url, options);
    }

    public static LivePlayer buildLivePlayer(Context context, String url, VideoOptions options) {
        return new LivePlayer(url, options);
    }
}
