package com.health.wxapp.opd.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 门诊's 诊前 section */
public class ZQBean implements IData {
}
