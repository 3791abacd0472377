/*
 * Has an empty body, so its instances carry no data beyond being an IData.
 */
package com.health.wxapp.home.bean;

import com.health.zc.commonlibrary.delegate.IData;

public class MapBean implements IData {

}
