/* Stand-in for the NetEase live player SDK (a renderer, not rebuilt; see playerkit.sdk.PlayerManager): a player's state change and its cause code (0: none). */
package com.netease.neliveplayer.playerkit.sdk.model;

public class StateInfo {
    public enum PlayerState { PLAYING, PAUSED, STOPPED, COMPLETED }

    private final PlayerState state;
    private final int causeCode;

    public StateInfo(PlayerState state, int causeCode) {
        this.state = state;
        this.causeCode = causeCode;
    }

    public PlayerState getState() {
        return state;
    }

    public int getCauseCode() {
        return causeCode;
    }
}
