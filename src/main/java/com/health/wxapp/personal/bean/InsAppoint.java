/*
 * One class covers two shapes. The first block of fields describes a bookable item with its add-on
 * projects. The second describes a booking with its code, QR code, slot, member and state.
 * Whichever block the data does not fill stays null or 0. Prices and fees are strings, not
 * numbers.
 */
package com.health.wxapp.personal.bean;

import java.util.List;

/**
 * 检验/检查/体检 预约: a bookable item (appointInfo: name, price, details, the add-on projects)
 * or a booking of one (appointRegistration, appointPage: code, QR code, slot, member, state).
 */
public class InsAppoint {
    private long id;
    private long itemId;
    private String itemName;
    /**
     * unitPrice and examFee are strings, so any sum or comparison needs parsing first.
     */
    private String unitPrice;
    private String itemDetails;
    private String suitableCrowd;
    private String itemFeatures;
    private String apptNotice;
    private String deptName;
    private String examFee;
    private String examAddress;
    /**
     * The add-on Project entries of this item, each tagged with the menuId of its category.
     */
    private List<Project> projects;

    /**
     * Fields from here down belong to a booking of the item, not to the item itself.
     */
    private String code;
    private String qrCode;
    private String cost;
    private String date;
    private String startTime;
    private String endTime;
    /**
     * Primitive ids and ages, so an item record with no booking data reads 0 here.
     */
    private long memberId;
    private String memberName;
    private int memberGender;
    private int memberAge;
    private String diseaseDescription;
    /** 0 已取消, 1 未支付, 2 预约成功, 3 已履约, 9 已爽约 */
    private int curStatus;
    /**
     * The payment order linked to the booking; a primitive, so it reads 0 when absent.
     */
    private long orderId;

    public long getId() { return id; }
    public long getItemId() { return itemId; }
    public String getItemName() { return itemName; }
    public String getUnitPrice() { return unitPrice; }
    public String getItemDetails() { return itemDetails; }
    public String getSuitableCrowd() { return suitableCrowd; }
    public String getItemFeatures() { return itemFeatures; }
    public String getApptNotice() { return apptNotice; }
    public String getDeptName() { return deptName; }
    public String getExamFee() { return examFee; }
    public String getExamAddress() { return examAddress; }
    public List<Project> getProjects() { return projects; }
    public String getCode() { return code; }
    public String getQrCode() { return qrCode; }
    public String getCost() { return cost; }
    public String getDate() { return date; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public long getMemberId() { return memberId; }
    public String getMemberName() { return memberName; }
    public int getMemberGender() { return memberGender; }
    public int getMemberAge() { return memberAge; }
    public String getDiseaseDescription() { return diseaseDescription; }
    public int getCurStatus() { return curStatus; }
    public long getOrderId() { return orderId; }
}
