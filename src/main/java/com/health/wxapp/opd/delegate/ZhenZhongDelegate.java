package com.health.wxapp.opd.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import com.health.wxapp.opd.bean.ZZBean;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 诊中: paying the clinic's fees and the reports, each after picking the hospital */
public class ZhenZhongDelegate extends StageDelegate {

    public ZhenZhongDelegate(Context context) {
        super(context, "诊中");
        entry("诊间缴费", () -> pickHospital(3));
        entry("报告查询", () -> pickHospital(4));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof ZZBean;
    }
}
