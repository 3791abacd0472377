/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): what PlayerManager.getSDKInfo reports. */
package com.netease.neliveplayer.playerkit.sdk.model;

public class SDKInfo {
    public final String version;
    public final String deviceId;

    public SDKInfo(String version, String deviceId) {
        this.version = version;
        this.deviceId = deviceId;
    }
}
