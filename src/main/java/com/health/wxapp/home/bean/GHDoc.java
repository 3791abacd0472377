/*
 * Holds one doctor entry with doctor and hospital ids, names, an icon, a cost and an address, each
 * with a plain getter and setter.
 */
package com.health.wxapp.home.bean;

public class GHDoc {
    /**
     * doctorId is a primitive long that reads 0 when unset, while hospitalId is a boxed Long that
     * can be null.
     */
    private long doctorId;
    private String doctorName;
    private String doctorIcon;
    private String orgName;
    private String dictName;
    /**
     * cost is a String, so formatting or summing it needs parsing by the caller.
     */
    private String cost;
    private Long hospitalId;
    private String address;

    public long getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(long doctorId) {
        this.doctorId = doctorId;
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

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * Unboxing a null result into a long throws NullPointerException.
     */
    public Long getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
