/*
 * Holds one comment's author name, avatar, text and creation time as strings. There are no
 * setters, so the fields are filled from the parsed reply.
 */
package com.health.wxapp.online.bean;

/**
 * 互动评论: one comment on a lecture, from pageList.
 */
public class Interactive {
    private String memberName;
    private String headImg;
    private String content;
    private String createTime;

    public String getMemberName() {
        return memberName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
