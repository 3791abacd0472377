/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): how a player buffers. */
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoBufferStrategy {
    ANTI_JITTER, LOW_LATENCY
}
