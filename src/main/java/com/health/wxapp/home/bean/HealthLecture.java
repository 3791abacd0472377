/*
 * Holds one lecture entry typed as IData: a long id, the title, source, createTime and content
 * strings, and an isConcern int.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class HealthLecture implements IData {
    private long id;
    private String title;
    private String source;
    private String createTime;
    private String content;
    /**
     * isConcern is an int rather than a boolean; this class gives its values no meaning and leaves
     * it at 0 until set.
     */
    private int isConcern;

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * content is returned exactly as stored, with no trimming or parsing.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsConcern() {
        return isConcern;
    }

    public void setIsConcern(int isConcern) {
        this.isConcern = isConcern;
    }
}
