package com.health.wxapp.online.bean;

import com.health.zc.commonlibrary.delegate.IData;

/**
 * 在线: the row of service entries at the top of the tab; it carries no data.
 */
public class ServiceBean implements IData {
}
