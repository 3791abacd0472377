package com.health.wxapp.opd.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 门诊's tab row: 诊前 诊中 诊后 */
public class TabBean implements IData {
}
