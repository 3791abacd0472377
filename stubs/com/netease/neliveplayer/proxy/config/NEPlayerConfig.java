/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): the player's private settings, none of which the stand-in reads. */
package com.netease.neliveplayer.proxy.config;

public class NEPlayerConfig {
}
