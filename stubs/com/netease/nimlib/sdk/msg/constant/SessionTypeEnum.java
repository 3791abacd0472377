/* Stand-in for the NetEase NIM SDK's session type (an IM service, not rebuilt): the one-to-one chat. */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P
}
