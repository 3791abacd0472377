/*
 * Backs a grid of scheduled days, with one cell per DoctorAppoint showing its week day, its date
 * and a 有号/无号 status. A day counts as having places when either its getAms() or its getPms() list
 * is non-empty, and that also picks blue or grey text. Cells are reused through convertView, and
 * every view is set again on each call. setData replaces the list and treats null as empty.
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
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 排班日期条: one cell per scheduled day, its week day, date and whether places are left.
 */
public class DateGridViewAdapter extends BaseAdapter {

    private List<DoctorAppoint> list = new ArrayList<>();
    private Context context;

    public DateGridViewAdapter(Context context) {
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
        // The position serves as the id, so ids change whenever setData reorders the days.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxhome_date_item_layout, parent, false);
        }
        DoctorAppoint appoint = list.get(position);
        TextView tv_week = convertView.findViewById(R.id.tv_week);
        TextView tv_date = convertView.findViewById(R.id.tv_date);
        TextView tv_status = convertView.findViewById(R.id.tv_status);
        tv_week.setText(FormatUtils.checkEmpty(appoint.getWeek()));
        tv_date.setText(FormatUtils.checkEmpty(appoint.getDate()));
        // A null list counts as empty; e.g. getAms() null and getPms() of size 2 gives 有号.
        boolean has = (appoint.getAms() != null && appoint.getAms().size() > 0) || (appoint.getPms() != null && appoint.getPms().size() > 0);
        tv_status.setText(has ? "有号" : "无号");
        // Text and colour are both set on every call, because the cell may be recycled from a day
        // with the other status.
        tv_status.setTextColor(context.getResources().getColor(has ? R.color.main_blue : R.color.font_999));
        return convertView;
    }

    public void setData(List<DoctorAppoint> data) {
        list.clear();
        if (data != null) list.addAll(data);
        notifyDataSetChanged();
    }
}
