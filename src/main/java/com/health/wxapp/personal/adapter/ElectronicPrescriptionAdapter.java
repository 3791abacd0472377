/*
 * Shows the drug lines of a prescription, one row each, built only from text fields of the line.
 * Every field goes through FormatUtils.checkEmpty before it is joined. setData replaces the rows
 * and takes null as an empty list.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Prescription;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 处方药品Rcy适配器: one row per drug, its name and spec, how it is taken, and the quantity.
 **/
public class ElectronicPrescriptionAdapter extends RecyclerView.Adapter<ElectronicPrescriptionAdapter.ViewHolder> {

    private Context context;
    private List<Prescription.RpListBean> data = new ArrayList<>();

    public ElectronicPrescriptionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_drug_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prescription.RpListBean drug = data.get(position);
        // Name and spec are joined by a single space.
        holder.tv_drugName.setText(FormatUtils.checkEmpty(drug.getItemname()) + " " + FormatUtils.checkEmpty(drug.getItemspec()));
        // For route 口服, single dose 1, unit 片 and frequency 每日三次 the text reads 用法：口服 每次1片 每日三次;
        // the dose and its unit are joined with no space.
        holder.tv_usage.setText("用法：" + FormatUtils.checkEmpty(drug.getItemroute()) + " 每次" + FormatUtils.checkEmpty(drug.getItemsingledose())
                + FormatUtils.checkEmpty(drug.getItemsingledoseunit()) + " " + FormatUtils.checkEmpty(drug.getItemfrequency()));
        // Quantity and unit follow an x, so a dose of 2 in 盒 shows as x2盒.
        holder.tv_num.setText("x" + FormatUtils.checkEmpty(drug.getItemdose()) + FormatUtils.checkEmpty(drug.getItemdoseunit()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 刷新数据
     */
    public void setData(List<Prescription.RpListBean> mData) {
        data.clear();
        // Null clears the rows instead of being added.
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_drugName;   //药品名称-规格
        private TextView tv_usage;      //用法用量
        private TextView tv_num;        //数量

        public ViewHolder(View itemView) {
            super(itemView);
            tv_drugName = itemView.findViewById(R.id.tv_drugName);
            tv_usage = itemView.findViewById(R.id.tv_usage);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
