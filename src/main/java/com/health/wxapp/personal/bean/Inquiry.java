/*
 * Holds one consultation as read-only fields: ids, int codes for kind, state and chat completion,
 * and the patient's name, gender and age with the doctor and department. The meaning of the int
 * codes is decided by the code that reads them.
 */
package com.health.wxapp.personal.bean;

/** A consultation of the user's (问诊): patient, doctor, kind, state, time and the chat's state. */
public class Inquiry {
    /**
     * Primitive long ids, so missing values read as 0 rather than null.
     */
    private long serviceId;
    private long memberId;
    private int serviceType;
    private int status;
    private String memberName;
    private String doctorName;
    private String deptName;
    private String createTime;
    private int gender;
    private int age;
    /**
     * complete and singleStatus are separate int flags next to status; they are read as given and
     * never combined here.
     */
    private int complete;
    private int singleStatus;

    public long getServiceId() { return serviceId; }
    public long getMemberId() { return memberId; }
    public int getServiceType() { return serviceType; }
    public int getStatus() { return status; }
    public String getMemberName() { return memberName; }
    public String getDoctorName() { return doctorName; }
    public String getDeptName() { return deptName; }
    public String getCreateTime() { return createTime; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public int getComplete() { return complete; }
    public int getSingleStatus() { return singleStatus; }
}
