/*
 * Builds the 院后 section of the inpatient list on top of StageDelegate. The constructor titles the
 * section and registers three entries, each a runnable that starts an activity from the given
 * context: follow-up prescriptions, medication reminders and the satisfaction survey.
 * isForViewType claims only items that are YHBean, so this delegate draws only those rows.
 */
package com.health.wxapp.hos.delegate;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.health.wxapp.hos.bean.YHBean;
import com.health.wxapp.online.aty.FurtherConsultationAty;
import com.health.wxapp.online.aty.MedicationReminderActivity;
import com.health.wxapp.opd.delegate.StageDelegate;
import com.health.wxapp.personal.aty.SatisfactionSurveyActivity;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

/** 院后: follow-up prescriptions, medication reminders and the satisfaction survey */
public class YuanHouDelegate extends StageDelegate {

    public YuanHouDelegate(Context context) {
        super(context, "院后");
        entry("复诊续方", () -> context.startActivity(new Intent(context, FurtherConsultationAty.class)));
        entry("用药提醒", () -> context.startActivity(new Intent(context, MedicationReminderActivity.class)));
        entry("满意度问卷", () -> context.startActivity(new Intent(context, SatisfactionSurveyActivity.class)));
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof YHBean;
    }
}
