package com.health.wxapp.opd.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 门诊's 诊后 section */
public class ZHBean implements IData {
}
