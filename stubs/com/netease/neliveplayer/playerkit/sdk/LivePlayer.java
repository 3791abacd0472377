/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see PlayerManager): a player of a live stream (no length, no seeking). */
package com.netease.neliveplayer.playerkit.sdk;

import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public class LivePlayer extends BasePlayer<LivePlayerObserver> {
    LivePlayer(String url, VideoOptions options) {
        super(url, options);
    }
}
