package com.health.wxapp.personal.bean;

/** 民族: one entry of findNationality, its code (dictType) and name. */
public class Nationality {
    private String dictType;
    private String dictName;

    public String getDictType() { return dictType; }
    public String getDictName() { return dictName; }
}
