/*
 * Holds memberName, content and createTime as strings plus an int score. createTime is never
 * parsed here, and score has no range check, so any int, negative included, is stored as given.
 */
package com.health.wxapp.home.bean;

public class Evaluation {
    private String memberName;
    private String content;
    private String createTime;
    private int score;

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
