/*
 * Holds one hospital entry typed as IData: id and name strings, image and text fields, an address,
 * a level string and a coordinate pair. Each field has a plain getter and setter with no checks.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class HosBean implements IData {
    /**
     * hospitalId is a String here, while GHDoc and DoctorDetail hold hospital ids as Long, so
     * moving an id between them needs parsing.
     */
    private String hospitalId;
    private String orgName;
    private String hospitalName;
    private String hosLogo;
    private String hosIcon;
    private String hosIntroduction;
    private String hosAddr;
    private String classificationLevel;
    /**
     * latitude and longitude are primitive doubles that default to 0.0, so an unset position reads
     * the same as the point 0,0.
     */
    private double latitude;
    private double longitude;

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getHosLogo() {
        return hosLogo;
    }

    public void setHosLogo(String hosLogo) {
        this.hosLogo = hosLogo;
    }

    public String getHosIcon() {
        return hosIcon;
    }

    public void setHosIcon(String hosIcon) {
        this.hosIcon = hosIcon;
    }

    public String getHosIntroduction() {
        return hosIntroduction;
    }

    public void setHosIntroduction(String hosIntroduction) {
        this.hosIntroduction = hosIntroduction;
    }

    public String getHosAddr() {
        return hosAddr;
    }

    public void setHosAddr(String hosAddr) {
        this.hosAddr = hosAddr;
    }

    public String getClassificationLevel() {
        return classificationLevel;
    }

    public void setClassificationLevel(String classificationLevel) {
        this.classificationLevel = classificationLevel;
    }

    /**
     * Nothing keeps latitude within -90 to 90 or longitude within -180 to 180; values are stored
     * as given.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
