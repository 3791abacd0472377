/*
 * 诊后 card of the stage list. Both entries act at once, with no hospital picker, and StageDelegate
 * lists them in the order they are added here.
 */
package com.health.wxapp.opd.delegate;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.health.wxapp.opd.bean.ZHBean;
import com.health.wxapp.personal.aty.SatisfactionSurveyActivity;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 诊后: the prescriptions (我的处方) and the satisfaction survey */
public class ZhenHouDelegate extends StageDelegate {

    public ZhenHouDelegate(Context context) {
        super(context, "诊后");
        entry("电子处方", () -> ARouterUtils.navigation("/wxpersonal/MyPrescriptionActivity"));
        entry("满意度问卷", () -> context.startActivity(new Intent(context, SatisfactionSurveyActivity.class)));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        // Only ZHBean rows get this card, so each stage delegate needs its own bean type to tell
        // the cards apart.
        return items.get(position) instanceof ZHBean;
    }
}
