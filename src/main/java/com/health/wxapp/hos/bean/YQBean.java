package com.health.wxapp.hos.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 住院's 院前 section */
public class YQBean implements IData {
}
