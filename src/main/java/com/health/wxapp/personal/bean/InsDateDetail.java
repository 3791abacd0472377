/*
 * Groups the time slots of one date and half-day. Each DetailsBean is one slot with a resource id,
 * a start and end time, and a count.
 */
package com.health.wxapp.personal.bean;

import java.util.List;

/** The slots of one half-day (apm 上午/下午) of a date. */
public class InsDateDetail {
    private String date;
    private String week;
    private String apm;
    /**
     * The slots of this half-day; null if absent, since nothing here supplies a default.
     */
    private List<DetailsBean> details;

    public String getDate() { return date; }
    public String getWeek() { return week; }
    public String getApm() { return apm; }
    public List<DetailsBean> getDetails() { return details; }

    /**
     * One bookable slot; itemResourceId is a string id and the times are unparsed strings.
     */
    public static class DetailsBean {
        private String itemResourceId;
        private String startTime;
        private String endTime;
        /**
         * An int count for the slot, 0 when absent.
         */
        private int num;

        public String getItemResourceId() { return itemResourceId; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public int getNum() { return num; }
    }
}
