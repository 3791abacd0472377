/*
 * Holds one report entry: a numeric id, a name, an mrn string and its creation time as a string,
 * each set and read through plain accessors. The long id reads 0 until it is set.
 */
package com.health.wxapp.home.bean;

public class Report {
    private long id;
    private String name;
    private String mrn;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMrn() {
        return mrn;
    }

    public void setMrn(String mrn) {
        this.mrn = mrn;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
