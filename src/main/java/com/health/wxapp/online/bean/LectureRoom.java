package com.health.wxapp.online.bean;

import java.io.Serializable;

/**
 * 讲堂详情: one lecture from findLectureDemandById, passed on to ShareLBActivity as the "demand"
 * extra.
 */
public class LectureRoom implements Serializable {
    private long id;
    private String title;
    private String introduce;
    private String headImg;
    private String shareUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
