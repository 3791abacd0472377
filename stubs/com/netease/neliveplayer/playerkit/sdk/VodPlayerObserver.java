/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see PlayerManager): what a recorded-video player reports besides a live one's events. */
package com.netease.neliveplayer.playerkit.sdk;

public interface VodPlayerObserver extends LivePlayerObserver {
    void onSeekCompleted();

    void onCompletion();

    void onAudioVideoUnsync();

    void onNetStateBad();

    void onDecryption(int errorCode);

    void onCurrentPlayProgress(long position, long duration, float percent, long bufferPosition);
}
