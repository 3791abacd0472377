package com.health.wxapp.hos.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 住院's 院后 section */
public class YHBean implements IData {
}
