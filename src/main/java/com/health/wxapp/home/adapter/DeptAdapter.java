/*
 * Lists departments by getDictName() and highlights the row whose index equals check. In unchecked
 * rows, type decides the background: the gery_f5 colour for 0, no background for any other value.
 * So one class serves both a coloured column and a plain one. setCheck moves the highlight and
 * redraws only when the index really changes.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Dept;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 科室列表: the checked department is blue on white; type 0 (the left column)
 * greys the others.
 */
public class DeptAdapter extends BaseAdapter {

    private List<Dept> list = new ArrayList<>();
    private Context context;
    private int type;
    /**
     * Index into list of the highlighted row; it is 0 until setCheck is called, so the first row
     * starts highlighted.
     */
    private int check;

    public DeptAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Dept getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wxhome_position_item_left, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(list.get(position).getDictName());
        // Both branches set the background and the text colour, so a recycled view never keeps an
        // old highlight.
        if (check == position) {
            tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_name.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            if (type == 0) {
                tv_name.setBackgroundColor(context.getResources().getColor(R.color.gery_f5));
            } else {
                // null removes the background altogether, so whatever is behind the row shows
                // through.
                tv_name.setBackground(null);
            }
            tv_name.setTextColor(context.getResources().getColor(R.color.font_666));
        }
        return convertView;
    }

    public void setData(List<Dept> depts) {
        list.clear();
        // depts must not be null.
        list.addAll(depts);
        notifyDataSetChanged();
    }

    public void setCheck(int select) {
        // Redraws only on a real change; e.g. setCheck(2) called twice redraws once.
        if (select != check) {
            check = select;
            notifyDataSetChanged();
        }
    }
}
