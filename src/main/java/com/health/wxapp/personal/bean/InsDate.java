/*
 * Describes one cell of the booking calendar. The constructor sets only the day; month, status,
 * date and weekday are filled through setters afterwards.
 */
package com.health.wxapp.personal.bean;

/** One day of the booking calendar: day 0 is a blank cell; status 1 can be booked. */
public class InsDate {
    /**
     * Fixed at construction and has no setter, so a cell's day never changes.
     */
    private int day;
    private int month;
    /**
     * Left at 0 unless setStatus is called, so a cell counts as bookable only after status is
     * explicitly set to 1.
     */
    private int status;
    private String date;
    /**
     * The weekday is kept both as an int and as display text; the two are set separately and are
     * not kept in step.
     */
    private int week;
    private String weekStr;

    public InsDate(int day) {
        this.day = day;
    }

    public int getDay() { return day; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getWeek() { return week; }
    public void setWeek(int week) { this.week = week; }
    public String getWeekStr() { return weekStr; }
    public void setWeekStr(String weekStr) { this.weekStr = weekStr; }
}
