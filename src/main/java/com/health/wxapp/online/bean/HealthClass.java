package com.health.wxapp.online.bean;

import com.health.zc.commonlibrary.delegate.IData;

/**
 * 健康讲堂: one lecture of the recorded list (findLectureDemandPage with ilive 0, the lecture
 * room's pages, the search and the followed lectures).
 */
public class HealthClass implements IData {
    private long id;
    private long doctorId;
    private String title;
    private String headImg;
    private String doctorName;
    private double price;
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

    public double getPrice() {
        return price;
    }

    public int getLectureType() {
        return lectureType;
    }

    public int getLiveForm() {
        return liveForm;
    }
}
