/*
 * Holds one visit's hospital, department, doctor, time and diagnosis, all as strings read through
 * getters. There are no setters, so the values come from the parsed reply.
 */
package com.health.wxapp.online.bean;

/**
 * 复诊续方: one past visit of a member (findWxMemberClinicByMap).
 */
public class MemberClinic {
    private String hospitalName;
    private String deptName;
    private String doctorName;
    private String clinicTime;
    private String diagnosis;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getClinicTime() {
        return clinicTime;
    }

    public String getDiagnosis() {
        return diagnosis;
    }
}
