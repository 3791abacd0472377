/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): a view a player renders into. */
package com.netease.neliveplayer.playerkit.sdk.view;

public interface IRenderView {
}
