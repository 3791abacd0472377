package com.health.wxapp.online.bean;

import java.util.List;

/**
 * 聊天记录: the findChatRoomPage reply, one page of a chat room's messages.
 */
public class TeamHistory {
    private ObjectBean object;

    public ObjectBean getObject() {
        return object;
    }

    public static class ObjectBean {
        private List<TeamBodyBean> list;

        public List<TeamBodyBean> getList() {
            return list;
        }
    }
}
