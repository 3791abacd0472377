package com.health.zc.nim.bean;

/**
 * The body of a chat message, as JSON in a message's attachment and in a history entry's body:
 * its consultation and sides, its type (1 text, 2 image, 3 voice) and its content (the text, or
 * the image or voice url).
 */
public class BodyBean {
    private Long serviceId;
    private String doctorId;
    private long memberId;
    private int msgType;
    private String content;

    public Long getServiceId() {
        return serviceId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
