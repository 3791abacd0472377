package com.health.wxapp.online.bean;

/**
 * 用药提醒: a reminder's member, dates and on/off status (the dto of
 * findKbawMedicineRemindDtoById, and one row of the user's reminders).
 */
public class RemindMember {
    private long id;
    private Long memberid;
    private String memberName;
    private String startdate;
    private String enddate;
    private int status;

    public long getId() {
        return id;
    }

    public Long getMemberid() {
        return memberid;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
