/*
 * Backs a list of symptoms and keeps its own copy of the items, with one position highlighted.
 * setData replaces the copy and redraws, and setCheck moves the highlight and redraws only when
 * the position changes. getView reuses rows through a holder, and updataView paints each row,
 * using type to pick the style of rows that are not highlighted.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Symptom;

import java.util.ArrayList;
import java.util.List;

public class SymptomAdapter extends BaseAdapter {

    private List<Symptom> list = new ArrayList<>();

    private Context context;

    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted before any
     * setCheck call, and setData does not reset it.
     */
    private int check;

    /**
     * Picks the style of rows that are not highlighted: 0 (the default, as with the one-argument
     * constructor) gives a grey fill, and any other value clears the background.
     */
    private int type;


    public SymptomAdapter(Context context) {
        this.context = context;

    }

    public SymptomAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Symptom getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wxhome_position_item_left, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            // A reused row keeps its holder in the tag, so the TextView is not looked up again.
            holder = (Holder) convertView.getTag();
        }
        updataView(holder, position);
        return convertView;
    }

    public void updataView(Holder holder, final int position) {
        holder.tv_name.setText(list.get(position).getSymptom());
        // Each branch sets both the background and the text colour, because a reused row still
        // carries the colours of the row it showed before.
        if (check == position) {
            holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.main_blue));
        } else {
            if (type == 0) {
                holder.tv_name.setBackgroundColor(context.getResources().getColor(R.color.gery_f5));
            } else {
                holder.tv_name.setBackground(null);
            }
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_666));
        }
    }


    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until setData is called again.
     */
    public void setData(List<Symptom> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    public void setCheck(int position) {
        // Skips the redraw when the same position is checked again.
        if (position != check) {
            this.check = position;
            notifyDataSetChanged();
        }

    }


    private class Holder {
        private TextView tv_name;
    }
}
