package com.health.wxapp.opd.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 门诊's 诊中 section */
public class ZZBean implements IData {
}
