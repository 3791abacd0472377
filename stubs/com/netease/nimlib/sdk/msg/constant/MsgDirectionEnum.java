/* Stand-in for the NetEase NIM SDK's message direction (an IM service, not rebuilt). */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    /** Sent by this account. */
    Out(0),
    /** Received from another account. */
    In(1);

    private final int value;

    MsgDirectionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
