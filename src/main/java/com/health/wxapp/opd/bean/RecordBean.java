package com.health.wxapp.opd.bean;

import com.health.zc.commonlibrary.delegate.IData;

/** 门诊's record row: the user's default member */
public class RecordBean implements IData {
}
