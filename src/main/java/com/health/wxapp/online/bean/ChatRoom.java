package com.health.wxapp.online.bean;

/**
 * A live lecture's room, from addRoomById: its stream's pull url and its chat room.
 */
public class ChatRoom {
    private String httpPullUrl;
    private long chatRoomId;

    public String getHttpPullUrl() {
        return httpPullUrl;
    }

    public long getChatRoomId() {
        return chatRoomId;
    }
}
