/*
 * Binds each DateModel to its week and date text, and marks the entry whose getCheck() is true
 * with 已选 and blue text. The adapter keeps no selection of its own: a tap only passes the position
 * to the subclass's itemClick. For the highlight to move, the subclass has to change the check
 * flags in the models and call setData again.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.DateModel;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 日期条: the checked date is highlighted; a tap is handed to itemClick.
 */
public abstract class DateRcyAdapter extends RecyclerView.Adapter<DateRcyAdapter.ViewHolder> {

    private List<DateModel> data = new ArrayList<>();
    private Context context;

    public DateRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_date_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DateModel bean = data.get(position);
        holder.tv_week.setText(FormatUtils.checkEmpty(bean.getWeek()));
        holder.tv_date.setText(FormatUtils.checkEmpty(bean.getDate()));
        // The empty status on unchecked rows wipes 已选 from a recycled view.
        holder.tv_status.setText(bean.getCheck() ? "已选" : "");
        int color = context.getResources().getColor(bean.getCheck() ? R.color.main_blue : R.color.font_333);
        holder.tv_week.setTextColor(color);
        holder.tv_date.setTextColor(color);
        // The position captured here is the one at bind time; it stays valid because setData
        // redraws every row through notifyDataSetChanged.
        holder.itemView.setOnClickListener(v -> itemClick(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_week, tv_date, tv_status;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_week = itemView.findViewById(R.id.tv_week);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }

    public void setData(List<DateModel> mData) {
        data.clear();
        // mData must not be null; the entries are copied, so later edits to mData need another
        // setData.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public abstract void itemClick(int i);
}
