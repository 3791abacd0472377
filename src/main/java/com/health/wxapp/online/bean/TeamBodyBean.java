package com.health.wxapp.online.bean;

/**
 * One chat-room message. A row carries the message's JSON in body; that JSON, read into this
 * class again, gives the text (msg), its type and the sender's type and avatar.
 */
public class TeamBodyBean {
    private long roomWordsId;
    private long chatRoomId;
    private long chatRoomMemberId;
    private int memberType;
    private int msgType;
    private int seeType;
    private String body;
    private String msg;
    private String roomMemberIco;

    public long getRoomWordsId() {
        return roomWordsId;
    }

    public void setChatRoomId(long chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public long getChatRoomMemberId() {
        return chatRoomMemberId;
    }

    public void setChatRoomMemberId(long chatRoomMemberId) {
        this.chatRoomMemberId = chatRoomMemberId;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getSeeType() {
        return seeType;
    }

    public void setSeeType(int seeType) {
        this.seeType = seeType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsg() {
        return msg;
    }

    public String getRoomMemberIco() {
        return roomMemberIco;
    }
}
