/*
 * Supplies the 院中 section. 报告查询 calls the inherited pickHospital with 4 and 诊间缴费 calls it with 3,
 * and isForViewType matches only YZBean items, so only those rows use this delegate.
 */
package com.health.wxapp.hos.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import com.health.wxapp.hos.bean.YZBean;
import com.health.wxapp.opd.delegate.StageDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 院中: the reports and paying fees, each after picking the hospital */
public class YuanZhongDelegate extends StageDelegate {

    public YuanZhongDelegate(Context context) {
        super(context, "院中");
        entry("报告查询", () -> pickHospital(4));
        entry("诊间缴费", () -> pickHospital(3));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof YZBean;
    }
}
