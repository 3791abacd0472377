/*
 * Backs a ListView of position entries and highlights the one at index check. The selected row
 * gets a white background and blue text. Other rows get grey text, over light grey when type is 0
 * and no background otherwise. getView reuses convertView and keeps the looked-up TextView in a
 * tag holder. setData replaces the list and setCheck moves the highlight; both trigger a redraw.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.PositionEnum;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter extends BaseAdapter {

    private List<PositionEnum> list = new ArrayList<PositionEnum>();
    /**
     * Set only through the constructor; it decides what background unselected rows get.
     */
    private int type;
    /**
     * Defaults to 0, so the first entry is highlighted until setCheck picks another.
     */
    private int check;
    private Context context;

    public PositionAdapter(Context context) {
        this.context = context;
    }

    public PositionAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PositionEnum getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // A new row is inflated only when there is no view to recycle. Because the parent passed
        // is null, layout parameters from the row layout's root are not applied.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.wxhome_position_item_left, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        updataView(holder, i);
        return view;
    }

    public void updataView(Holder holder, final int position) {
        holder.tv_name.setText(list.get(position).getName());

        // Every branch sets both background and text colour, so a recycled row never keeps the
        // highlight of the row it showed before.
        if (check == position) {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            if(type == 0){
                holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.gery_f5));
            }else{
                holder.tv_name.setBackground(null);
            }
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_666));
        }
    }

    private class Holder {
        private TextView tv_name;
    }

    public void setData(List<PositionEnum> depts) {
        list.clear();
        list.addAll(depts);
        notifyDataSetChanged();
    }

    /**
     * A no-op when the same index is selected again, which avoids an unneeded redraw.
     */
    public void setCheck(int select) {
        if (select != check) {
            check = select;
            notifyDataSetChanged();
        }
    }
}
