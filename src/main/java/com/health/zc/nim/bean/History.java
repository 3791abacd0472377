package com.health.zc.nim.bean;

import java.util.List;

/** A page of a consultation's chat (findPageWxChat), oldest message first. */
public class History {
    private ObjectBean object;

    public ObjectBean getObject() {
        return object;
    }

    public static class ObjectBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /** One message; chatDirection 1 is the doctor's, 0 the patient's; body is a BodyBean's JSON. */
        public static class ListBean {
            private long id;
            private String body;
            private int chatDirection;
            private String doctorId;
            private long memberId;
            private int msgtype;

            public long getId() {
                return id;
            }

            public String getBody() {
                return body;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public int getChatDirection() {
                return chatDirection;
            }

            public void setChatDirection(int chatDirection) {
                this.chatDirection = chatDirection;
            }

            public void setDoctorId(String doctorId) {
                this.doctorId = doctorId;
            }

            public void setMemberId(long memberId) {
                this.memberId = memberId;
            }

            public int getMsgtype() {
                return msgtype;
            }

            public void setMsgtype(int msgtype) {
                this.msgtype = msgtype;
            }
        }
    }
}
