package com.health.wxapp.personal.bean;

/**
 * A message of the message box: what it says, whether it was read, and what it is about (the
 * consultation, or for system messages (msgType -1) the ids in businessParameters).
 */
public class MsgBox {
    private String title;
    private String body;
    private String date;
    private String headUrl;
    private int msgType;
    private int iread;
    private long serviceId;
    private int serviceType;
    private Long chatId;
    private long memberId;
    private long doctorId;
    private String businessParameters;

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getDate() { return date; }
    public String getHeadUrl() { return headUrl; }
    public int getMsgType() { return msgType; }
    public int getIread() { return iread; }
    public long getServiceId() { return serviceId; }
    public int getServiceType() { return serviceType; }
    public Long getChatId() { return chatId; }
    public long getMemberId() { return memberId; }
    public long getDoctorId() { return doctorId; }
    public String getBusinessParameters() { return businessParameters; }

    /** the ids a system message points at: the doctor, the prescription (clinicId), the booking (id) */
    public static class BusinessParameters {
        private long doctorId;
        private long clinicId;
        private long id;

        public long getDoctorId() { return doctorId; }
        public long getClinicId() { return clinicId; }
        public long getId() { return id; }
    }
}
