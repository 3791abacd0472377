/*
 * Holds one calendar day's data: date and week strings, month and day numbers, am and pm ints, a
 * visit position, and the lists ams and pms of TimeBean entries. Nothing ties am or pm to the size
 * of ams or pms; each is set on its own.
 */
package com.health.wxapp.home.bean;

import java.util.List;

public class DoctorAppoint {
    private String date;
    private String week;
    private int month;
    private int day;
    private int am;
    private int pm;
    private String visitPosition;
    private List<TimeBean> ams;
    private List<TimeBean> pms;

    /**
     * Leaves every field at its default: day, month, am and pm are 0, and the strings and lists
     * are null.
     */
    public DoctorAppoint() {
    }

    /** a day cell of the month calendar; 0 is a blank cell before the 1st */
    public DoctorAppoint(int day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getAm() {
        return am;
    }

    public void setAm(int am) {
        this.am = am;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public String getVisitPosition() {
        return visitPosition;
    }

    public void setVisitPosition(String visitPosition) {
        this.visitPosition = visitPosition;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so changes made through it show
     * up in this object.
     */
    public List<TimeBean> getAms() {
        return ams;
    }

    public void setAms(List<TimeBean> ams) {
        this.ams = ams;
    }

    public List<TimeBean> getPms() {
        return pms;
    }

    public void setPms(List<TimeBean> pms) {
        this.pms = pms;
    }

    /**
     * One slot holding stime, etime, pbmxid and fee, all as Strings; none of them is parsed or
     * checked here.
     */
    public static class TimeBean {
        private String stime;
        private String etime;
        private String pbmxid;
        private String fee;

        public String getStime() {
            return stime;
        }

        public void setStime(String stime) {
            this.stime = stime;
        }

        public String getEtime() {
            return etime;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public String getPbmxid() {
            return pbmxid;
        }

        public void setPbmxid(String pbmxid) {
            this.pbmxid = pbmxid;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }
    }
}
