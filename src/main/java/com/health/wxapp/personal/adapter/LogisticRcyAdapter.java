/*
 * Shows a parcel's tracking entries, each row the entry's text and its time. setData replaces the
 * entries and redraws.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Logis;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 物流跟踪Rcy适配器: one row per tracking entry, what happened and when.
 **/
public class LogisticRcyAdapter extends RecyclerView.Adapter<LogisticRcyAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty and is only ever refilled in place by setData, never replaced.
     */
    private List<Logis> data = new ArrayList<>();

    public LogisticRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_logistic_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows keep the order of the list given to setData; no sorting by time is done here.
        holder.tv_context.setText(FormatUtils.checkEmpty(data.get(position).getContext()));
        holder.tv_time.setText(FormatUtils.checkEmpty(data.get(position).getTime()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 刷新数据
     */
    public void setData(List<Logis> mData) {
        // Clears before adding, so the rows become exactly mData. mData must not be null, because
        // addAll is called on it directly.
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_context;   //物流信息
        private TextView tv_time;      //时间

        /**
         * Looks up the two text views once per inflated row, so binding does not search the layout
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_context = itemView.findViewById(R.id.tv_context);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
