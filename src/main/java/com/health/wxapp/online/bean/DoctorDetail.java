package com.health.wxapp.online.bean;

/**
 * The lecture's doctor, from findDoctorById.
 */
public class DoctorDetail {
    private String doctorName;
    private String title;
    private String hospitalName;
    private String deptType;
    private String doctorGood;
    private String doctorIcon;

    public String getDoctorName() {
        return doctorName;
    }

    public String getTitle() {
        return title;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDeptType() {
        return deptType;
    }

    public String getDoctorGood() {
        return doctorGood;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }
}
