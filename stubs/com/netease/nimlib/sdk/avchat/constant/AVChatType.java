/* Stand-in for the NetEase NIM SDK's audio/video call type (a call service, not rebuilt). */
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    AUDIO,
    VIDEO
}
