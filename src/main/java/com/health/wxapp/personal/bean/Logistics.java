package com.health.wxapp.personal.bean;

/** A drug order's delivery: the pharmacy, the receiver and the tracking entries (a JSON array of Logis). */
public class Logistics {
    private String pharmacyName;
    private String doctorFyName;
    private String pharmacyPhone;
    private String pharmacyAddress;
    private String receiverName;
    private String receiverPhone;
    private String detailAddress;
    private String logistics;

    public String getPharmacyName() { return pharmacyName; }
    public String getDoctorFyName() { return doctorFyName; }
    public String getPharmacyPhone() { return pharmacyPhone; }
    public String getPharmacyAddress() { return pharmacyAddress; }
    public String getReceiverName() { return receiverName; }
    public String getReceiverPhone() { return receiverPhone; }
    public String getDetailAddress() { return detailAddress; }
    public String getLogistics() { return logistics; }
}
