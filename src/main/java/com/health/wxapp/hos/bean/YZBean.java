package com.health.wxapp.hos.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 住院's 院中 section */
public class YZBean implements IData {
}
