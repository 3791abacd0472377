/*
 * Backs a month grid where each DoctorAppoint fills one cell, and a day value of 0 draws an empty
 * cell. A cell whose getAms() or getPms() list is non-empty gets the 有号 label and blue day text;
 * any other cell gets an empty label and darker text. setData copies the entries into the
 * adapter's own list, so later edits to the caller's list appear only after another setData.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.DoctorAppoint;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 月历: one cell a day (day 0 is a blank cell before the 1st); days with a schedule
 * are marked.
 */
public class DateGvAdapter extends BaseAdapter {

    private List<DoctorAppoint> list = new ArrayList<>();
    private Context context;

    public DateGvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DoctorAppoint getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxhome_date_gv_item_layout, parent, false);
        }
        DoctorAppoint appoint = list.get(position);
        TextView tv_day = convertView.findViewById(R.id.tv_day);
        TextView tv_status = convertView.findViewById(R.id.tv_status);
        // 0 gives an empty string, not "0"; any other value, e.g. 15, is shown as "15".
        tv_day.setText(appoint.getDay() == 0 ? "" : String.valueOf(appoint.getDay()));
        boolean has = (appoint.getAms() != null && !appoint.getAms().isEmpty())
                || (appoint.getPms() != null && !appoint.getPms().isEmpty());
        // The empty label on days without places also clears 有号 left over from a recycled cell.
        tv_status.setText(has ? "有号" : "");
        tv_day.setTextColor(context.getResources().getColor(has ? R.color.main_blue : R.color.font_333));
        return convertView;
    }

    public void setData(List<DoctorAppoint> data) {
        list.clear();
        // data must not be null, because addAll throws on null.
        list.addAll(data);
        notifyDataSetChanged();
    }
}
