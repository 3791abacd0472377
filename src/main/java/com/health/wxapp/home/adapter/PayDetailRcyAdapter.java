/*
 * Shows payment lines as name and amount pairs taken from either of two record types. setData
 * takes PaymentRecord.ListBean items and setRecords takes PaymentRecord2 items, and both flatten
 * them into the parallel names and amts lists. Whichever of the two was called last decides the
 * rows. The amount is formatted by FormatUtils.money_CN and the name passes through checkEmpty.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.PaymentRecord;
import com.health.wxapp.home.bean.PaymentRecord2;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 费用明细 (setData) or 费用记录 (setRecords): one row per item, its name and amount.
 */
public class PayDetailRcyAdapter extends RecyclerView.Adapter<PayDetailRcyAdapter.ViewHolder> {

    /**
     * names and amts are parallel: index i of each belongs to the same item, and getItemCount
     * counts names alone, so both must be filled and cleared together, as setData and setRecords
     * do.
     */
    private List<String> names = new ArrayList<>();
    private List<Double> amts = new ArrayList<>();
    private Context context;

    public PayDetailRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_pay_detail_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(FormatUtils.checkEmpty(names.get(position)));
        holder.tv_amt.setText(FormatUtils.money_CN(amts.get(position)));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_amt;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_amt = itemView.findViewById(R.id.tv_amt);
        }
    }

    /**
     * Clears both lists before refilling so they stay the same length; a null mData leaves no rows
     * but still notifies, unlike the other adapters' setData.
     */
    public void setData(List<PaymentRecord.ListBean> mData) {
        names.clear();
        amts.clear();
        if (mData != null) {
            for (PaymentRecord.ListBean bean : mData) {
                names.add(bean.getName());
                amts.add(bean.getAmt());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same flattening as setData, for PaymentRecord2; it replaces both lists, so it discards
     * whatever setData loaded.
     */
    public void setRecords(List<PaymentRecord2> mData) {
        names.clear();
        amts.clear();
        if (mData != null) {
            for (PaymentRecord2 bean : mData) {
                names.add(bean.getName());
                amts.add(bean.getAmt());
            }
        }
        notifyDataSetChanged();
    }
}
