/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): the options PlayerManager.init takes. */
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;

public class SDKOptions {
    public NELivePlayer.OnSupportDecodeListener supportDecodeListener;
    public NEPlayerConfig privateConfig;
}
