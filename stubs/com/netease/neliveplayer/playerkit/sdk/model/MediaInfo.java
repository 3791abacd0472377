/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): what a prepared player reports of its media. */
package com.netease.neliveplayer.playerkit.sdk.model;

public class MediaInfo {
    private final String videoDecoderMode;

    public MediaInfo(String videoDecoderMode) {
        this.videoDecoderMode = videoDecoderMode;
    }

    /** "MediaCodec" for hardware decoding, else "software" */
    public String getVideoDecoderMode() {
        return videoDecoderMode;
    }
}
