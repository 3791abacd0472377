/*
 * Stores one reminder drug in flat form. It has the same name, route, single dose, frequency and
 * period as PrescriptionRec.RpListBean, but its take times are one string in medicineTime rather
 * than a list. All ids are boxed Long, and every field has a getter and a setter, so a RemindBean
 * can be built from a drug one field at a time.
 */
package com.health.wxapp.online.bean;

/**
 * 用药提醒: one drug of a reminder as stored, its times joined by commas in medicineTime.
 */
public class RemindBean {
    private Long id;
    private Long remindId;
    private Long clinicId;
    private String itemname;
    private String itemroute;
    private String itemsingledose;
    private String itemfrequency;
    private String itemperiod;
    /**
     * For example, times of 08:00 and 20:00 are held as "08:00,20:00"; this class neither splits
     * the string nor checks its format.
     */
    private String medicineTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemindId() {
        return remindId;
    }

    public void setRemindId(Long remindId) {
        this.remindId = remindId;
    }

    public Long getClinicId() {
        return clinicId;
    }

    public void setClinicId(Long clinicId) {
        this.clinicId = clinicId;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemroute() {
        return itemroute;
    }

    public void setItemroute(String itemroute) {
        this.itemroute = itemroute;
    }

    public String getItemsingledose() {
        return itemsingledose;
    }

    public void setItemsingledose(String itemsingledose) {
        this.itemsingledose = itemsingledose;
    }

    public String getItemfrequency() {
        return itemfrequency;
    }

    public void setItemfrequency(String itemfrequency) {
        this.itemfrequency = itemfrequency;
    }

    public String getItemperiod() {
        return itemperiod;
    }

    public void setItemperiod(String itemperiod) {
        this.itemperiod = itemperiod;
    }

    public String getMedicineTime() {
        return medicineTime;
    }

    public void setMedicineTime(String medicineTime) {
        this.medicineTime = medicineTime;
    }
}
