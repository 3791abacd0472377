package com.health.wxapp.personal.bean;

/** One tracking entry of a delivery: when, and what happened. */
public class Logis {
    private String time;
    private String context;

    public String getTime() { return time; }
    public String getContext() { return context; }
}
