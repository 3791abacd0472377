package com.health.wxapp.hos.bean;

/** 住院's record row, shown as 门诊's: the user's default member */
public class RecordBean extends com.health.wxapp.opd.bean.RecordBean {
}
