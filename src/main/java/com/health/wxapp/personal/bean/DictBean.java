package com.health.wxapp.personal.bean;

/** A dictionary entry: the stored value and the name shown for it. */
public class DictBean {
    private String dictValue;
    private String dictName;

    public String getDictValue() { return dictValue; }
    public String getDictName() { return dictName; }
}
