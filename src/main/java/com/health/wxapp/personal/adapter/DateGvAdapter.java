/*
 * Fills a month grid from a list of day entries. setData replaces the list, and getView turns each
 * entry into a day number and an availability mark.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.InsDate;

import java.util.ArrayList;
import java.util.List;

/** 月历: one cell a day (day 0 is a blank cell before the 1st); a day with status 1 shows 可约. */
public class DateGvAdapter extends BaseAdapter {
    private List<InsDate> list = new ArrayList<>();
    private Context context;

    public DateGvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public InsDate getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxpersonal_date_gv_item, parent, false);
        }
        // Each cell is rewritten in full, both texts and the color, so a recycled cell keeps
        // nothing from the day it showed before.
        InsDate day = list.get(position);
        TextView tv_day = convertView.findViewById(R.id.tv_day);
        TextView tv_status = convertView.findViewById(R.id.tv_status);
        // Day 0 prints as an empty cell rather than "0".
        tv_day.setText(day.getDay() == 0 ? "" : String.valueOf(day.getDay()));
        tv_status.setText(day.getStatus() == 1 ? "可约" : "");
        // Only status 1 gets the green day number; every other status, blank cells included, uses
        // the plain color.
        tv_day.setTextColor(context.getResources().getColor(day.getStatus() == 1 ? R.color.main_green : R.color.font_555));
        return convertView;
    }

    public void setData(List<InsDate> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }
}
