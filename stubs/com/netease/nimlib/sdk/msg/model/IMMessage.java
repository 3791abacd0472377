/*
 * Stand-in for the NetEase NIM SDK's message (an IM service, not rebuilt): an attachment and a
 * direction, the members the app reads. Built directly by whoever sends or delivers a message.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;

public class IMMessage {
    private final MsgAttachment attachment;
    private final MsgDirectionEnum direct;

    public IMMessage(MsgAttachment attachment, MsgDirectionEnum direct) {
        this.attachment = attachment;
        this.direct = direct;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }
}
