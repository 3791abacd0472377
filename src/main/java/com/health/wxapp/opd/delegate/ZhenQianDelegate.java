package com.health.wxapp.opd.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import com.health.wxapp.opd.bean.ZQBean;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 诊前: booking a doctor and asking one online, each after picking the hospital */
public class ZhenQianDelegate extends StageDelegate {

    public ZhenQianDelegate(Context context) {
        super(context, "诊前");
        entry("预约挂号", () -> pickHospital(1));
        entry("在线问诊", () -> pickHospital(2));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof ZQBean;
    }
}
