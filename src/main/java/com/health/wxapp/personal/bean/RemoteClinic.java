/*
 * Holds one remote-consultation request as read-only fields. These cover the patient's
 * particulars, the two money amounts, the applying doctor and hospital with the application time,
 * and the remote doctor, hospital, department and slot. The case text, the images string and the
 * suggestion are also included. Most values are strings kept unparsed.
 */
package com.health.wxapp.personal.bean;

/** A remote clinic application: the patient, the applying and the remote doctor, the time, the case. */
public class RemoteClinic {
    private long id;
    /**
     * An int state code whose meanings are set by the screens that read it.
     */
    private int statusCode;
    private String memberName;
    private int gender;
    /**
     * Age is a string here, unlike the int age in other beans, so numeric use needs parsing.
     */
    private String age;
    private String birth;
    private String telephone;
    /**
     * Height and weight are strings with no unit attached.
     */
    private String height;
    private String weight;
    /**
     * amt and cost are two separate double amounts, each 0.0 when absent; nothing here relates
     * them.
     */
    private double amt;
    private double cost;
    private String applyDoctorName;
    private String applyHospitalName;
    private String applyTime;
    private String remoteDoctorName;
    private String remoteHospitalName;
    private String remoteDepartmentName;
    /**
     * The remote date and the start and end times are separate unparsed strings.
     */
    private String remoteDate;
    private String remoteStartTime;
    private String remoteEndTime;
    private String assessmentcontent;
    private String description;
    /**
     * All case images are held in one string; it is not split here.
     */
    private String caseImages;
    private String suggestion;

    public long getId() { return id; }
    public int getStatusCode() { return statusCode; }
    public String getMemberName() { return memberName; }
    public int getGender() { return gender; }
    public String getAge() { return age; }
    public String getBirth() { return birth; }
    public String getTelephone() { return telephone; }
    public String getHeight() { return height; }
    public String getWeight() { return weight; }
    public double getAmt() { return amt; }
    public double getCost() { return cost; }
    public String getApplyDoctorName() { return applyDoctorName; }
    public String getApplyHospitalName() { return applyHospitalName; }
    public String getApplyTime() { return applyTime; }
    public String getRemoteDoctorName() { return remoteDoctorName; }
    public String getRemoteHospitalName() { return remoteHospitalName; }
    public String getRemoteDepartmentName() { return remoteDepartmentName; }
    public String getRemoteDate() { return remoteDate; }
    public String getRemoteStartTime() { return remoteStartTime; }
    public String getRemoteEndTime() { return remoteEndTime; }
    public String getAssessmentcontent() { return assessmentcontent; }
    public String getDescription() { return description; }
    public String getCaseImages() { return caseImages; }
    public String getSuggestion() { return suggestion; }
}
