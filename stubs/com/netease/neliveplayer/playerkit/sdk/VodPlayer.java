/*
 * Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see PlayerManager): a player of a recorded video. Nothing is decoded, so the stand-in cannot learn a video's
 * length: every video lasts DURATION_MS.
 */
package com.netease.neliveplayer.playerkit.sdk;

import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;

public class VodPlayer extends BasePlayer<VodPlayerObserver> {
    public static final long DURATION_MS = 10 * 60 * 1000;

    VodPlayer(String url, VideoOptions options) {
        super(url, options);
    }

    public long getDuration() {
        return DURATION_MS;
    }

    public void seekTo(long ms) {
        seek(ms);
        changed(isPlaying() ? StateInfo.PlayerState.PLAYING : StateInfo.PlayerState.PAUSED);
        for (VodPlayerObserver o : copy()) o.onSeekCompleted();
    }

    @Override
    long duration() {
        return DURATION_MS;
    }

    @Override
    void complete() {
        super.complete();
        for (VodPlayerObserver o : copy()) o.onCompletion();
    }
}
