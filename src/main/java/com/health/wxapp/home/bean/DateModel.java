/*
 * Holds a date string, a week string and a check flag that defaults to false; the strings are
 * stored as given and never parsed here.
 */
package com.health.wxapp.home.bean;

public class DateModel {
    private String date;
    private String week;
    private boolean check;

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

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
