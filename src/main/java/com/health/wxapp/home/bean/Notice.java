/*
 * Holds one notice: a numeric id, a title, the content and its creation time kept as a string,
 * with one getter and setter per field. As an IData it can be an item in the delegate-driven
 * lists; the long id reads 0 until it is set.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class Notice implements IData {
    private long id;
    private String title;
    private String content;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
