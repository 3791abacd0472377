/*
 * Supplies the 院前 section. Its two entries call the inherited pickHospital with 1 and 5, passed
 * through unchanged, and its isForViewType matches only YQBean items, so only those rows use this
 * delegate.
 */
package com.health.wxapp.hos.delegate;

import android.content.Context;

import androidx.annotation.NonNull;

import com.health.wxapp.hos.bean.YQBean;
import com.health.wxapp.opd.delegate.StageDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 院前: booking a doctor and a health consultation, each after picking the hospital */
public class YuanQianDelegate extends StageDelegate {

    public YuanQianDelegate(Context context) {
        super(context, "院前");
        entry("预约挂号", () -> pickHospital(1));
        entry("健康咨询", () -> pickHospital(5));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof YQBean;
    }
}
