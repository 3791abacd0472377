package com.health.wxapp.personal.bean;

/** A pharmacy that can fill the prescription: where it is, how far, and the drugs' total there. */
public class Pharmacy {
    private Long hospitalId;
    private Long paymentId;
    private String orgName;
    private String address;
    private double distance;
    private double drugTotalPrices;

    public Long getHospitalId() { return hospitalId; }
    public Long getPaymentId() { return paymentId; }
    public String getOrgName() { return orgName; }
    public String getAddress() { return address; }
    public double getDistance() { return distance; }
    public double getDrugTotalPrices() { return drugTotalPrices; }
}
