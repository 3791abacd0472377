package com.health.wxapp.hos.bean;

/** 住院's tab row, the 门诊 one with 院前 院中 院后 */
public class TabBean extends com.health.wxapp.opd.bean.TabBean {
}
