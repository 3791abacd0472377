/* Stand-in for the NetEase NIM SDK's message attachment (an IM service, not rebuilt). */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    /** The attachment as a JSON string; send tells whether it is built for sending. */
    String toJson(boolean send);
}
