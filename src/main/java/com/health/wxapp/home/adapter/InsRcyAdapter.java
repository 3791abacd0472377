/*
 * Shows inspection results, one WxMemberLisData per row: the item name, the result followed by its
 * unit, and the reference range. Data only enters through setData, which replaces the list and
 * redraws every row. Rows have no click handling.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.InspectionReport;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 检验结果: item, result with its unit, and the reference range.
 */
public class InsRcyAdapter extends RecyclerView.Adapter<InsRcyAdapter.ViewHolder> {

    private List<InspectionReport.WxMemberLisData> data = new ArrayList<>();
    private Context context;

    public InsRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_ins_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InspectionReport.WxMemberLisData bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getItemName()));
        // The unit goes through the two-argument checkEmpty with "" as its second argument, while
        // the result and the reference use the one-argument form; the space between result and
        // unit is always added.
        holder.tv_result.setText(FormatUtils.checkEmpty(bean.getResult()) + " " + FormatUtils.checkEmpty(bean.getUnit(), ""));
        holder.tv_reference.setText(FormatUtils.checkEmpty(bean.getReference()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_result, tv_reference;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_result = itemView.findViewById(R.id.tv_result);
            tv_reference = itemView.findViewById(R.id.tv_reference);
        }
    }

    /**
     * Clears before copying, so calling it twice shows only the second list; a null mData throws
     * in addAll.
     */
    public void setData(List<InspectionReport.WxMemberLisData> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }
}
