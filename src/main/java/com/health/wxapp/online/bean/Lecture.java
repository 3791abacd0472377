/*
 * Holds one live lecture's ids, title, image, speaker name, start time and types, with getters
 * only, and implements IData as HealthClass does. liveForm starts at -1, so a reader that leaves
 * it unset sees -1 rather than 0.
 */
package com.health.wxapp.online.bean;

import com.health.zc.commonlibrary.delegate.IData;

/**
 * 在线: one live lecture of the strip (findLectureDemandPage with ilive 1).
 */
public class Lecture implements IData {
    private long id;
    private long doctorId;
    private String title;
    private String headImg;
    private String doctorName;
    private String startTime;
    private int lectureType;
    private int liveForm = -1;

    public long getId() {
        return id;
    }

    public long getDoctorId() {
        return doctorId;
    }

    public String getTitle() {
        return title;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getLectureType() {
        return lectureType;
    }

    public int getLiveForm() {
        return liveForm;
    }
}
