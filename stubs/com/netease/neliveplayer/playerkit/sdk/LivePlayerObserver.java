/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see PlayerManager): what a live player reports. */
package com.netease.neliveplayer.playerkit.sdk;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;

public interface LivePlayerObserver {
    void onPreparing();

    void onPrepared(MediaInfo mediaInfo);

    void onError(int what, int extra);

    void onFirstVideoRendered();

    void onFirstAudioRendered();

    void onBufferingStart();

    void onBufferingEnd();

    void onBuffering(int percent);

    void onVideoDecoderOpen(int delay);

    void onStateChanged(StateInfo stateInfo);

    void onHttpResponseInfo(int code, String rangeSize);
}
