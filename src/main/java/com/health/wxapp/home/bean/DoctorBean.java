/*
 * Holds the strings and ids of one doctor entry, typed as IData, with a plain getter and setter
 * for each field and no checks.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class DoctorBean implements IData {
    private long id;
    private String doctorName;
    private String doctorIcon;
    private String title;
    private String hospitalName;
    private String deptName;
    /**
     * deptId is a boxed Long, unlike id, so it can be null when no department id was given, while
     * id falls back to 0.
     */
    private Long deptId;
    private String doctorGood;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorIcon() {
        return doctorIcon;
    }

    public void setDoctorIcon(String doctorIcon) {
        this.doctorIcon = doctorIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Unboxing a null result into a long throws NullPointerException, so callers must check for
     * null first.
     */
    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDoctorGood() {
        return doctorGood;
    }

    public void setDoctorGood(String doctorGood) {
        this.doctorGood = doctorGood;
    }
}
