/*
 * Holds an id with dictName and dictType strings; each setter stores its value unchanged, and id
 * stays 0 until setId is called.
 */
package com.health.wxapp.home.bean;

public class Dept {
    private long id;
    private String dictName;
    private String dictType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictType() {
        return dictType;
    }

    public void setDictType(String dictType) {
        this.dictType = dictType;
    }
}
