/*
 * Lists appointment records with the actions each state permits. onBindViewHolder hides all four
 * action buttons and shows the ones that fit curStatus. It attaches listeners that pass the
 * record, its id or its order id to the ItemBtnClick set by setItemBtnClick. The row itself opens
 * InsAppointSucInfoAty with the record id. setData replaces the list and addData appends to it.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.InsAppointSucInfoAty;
import com.health.wxapp.personal.bean.InsAppoint;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约记录: one row per booking with its item, member, slot and state, and the actions the state
 * allows (未支付: 取消预约; 预约成功: 改期, 申请退款; ended: 删除). A row opens the booking.
 */
public class InsRecordRcyAdapter extends RecyclerView.Adapter<InsRecordRcyAdapter.ViewHolder> {

    public interface ItemBtnClick {
        void Del(Long id);

        void Change(InsAppoint appoint);

        void Refund(Long orderId);

        void Cancel(Long orderId);
    }

    private List<InsAppoint> data = new ArrayList<>();
    private Context context;
    private ItemBtnClick itemBtnClick;
    private int type;

    public InsRecordRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_ins_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InsAppoint appoint = data.get(position);
        holder.tv_itemName.setText(FormatUtils.checkEmpty(appoint.getItemName()));
        holder.tv_member.setText(FormatUtils.checkEmpty(appoint.getMemberName()));
        // Date, a space, then start-end, so a record on day d from 09:00 to 10:00 reads "d
        // 09:00-10:00".
        holder.tv_time.setText(FormatUtils.checkEmpty(appoint.getDate()) + " " + FormatUtils.checkEmpty(appoint.getStartTime()) + "-" + FormatUtils.checkEmpty(appoint.getEndTime()));
        // All four buttons are hidden first because holders are recycled; without this a row could
        // keep the buttons of the record it showed before.
        holder.tv_cancel.setVisibility(View.GONE);
        holder.tv_change.setVisibility(View.GONE);
        holder.tv_refund.setVisibility(View.GONE);
        holder.tv_del.setVisibility(View.GONE);
        // Status 1 allows cancelling, and 2 allows change and refund. Every other status falls to
        // default and can only be deleted.
        switch (appoint.getCurStatus()) {
            case 1:
                holder.tv_status.setText("未支付");
                holder.tv_cancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.tv_status.setText("预约成功");
                holder.tv_change.setVisibility(View.VISIBLE);
                holder.tv_refund.setVisibility(View.VISIBLE);
                break;
            default:
                // In default the label comes from the value: 0 is 已取消, 3 is 已履约 and 9 is 已爽约. Any
                // other value, for example 4, shows 预约失败.
                holder.tv_status.setText(appoint.getCurStatus() == 0 ? "已取消" : appoint.getCurStatus() == 3 ? "已履约" : appoint.getCurStatus() == 9 ? "已爽约" : "预约失败");
                holder.tv_del.setVisibility(View.VISIBLE);
                break;
        }
        // Listeners go on all four buttons whatever the state. A hidden (GONE) button cannot be
        // tapped, so only the visible ones fire.
        holder.tv_del.setOnClickListener(v -> itemBtnClick.Del(appoint.getId()));
        holder.tv_change.setOnClickListener(v -> itemBtnClick.Change(appoint));
        // Refund and cancel send the order id, while delete sends the record id and change sends
        // the whole record.
        holder.tv_refund.setOnClickListener(v -> itemBtnClick.Refund(appoint.getOrderId()));
        holder.tv_cancel.setOnClickListener(v -> itemBtnClick.Cancel(appoint.getOrderId()));
        // A tap outside the buttons opens the detail screen with the record id as the "id" extra.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, InsAppointSucInfoAty.class);
            intent.putExtra("id", appoint.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<InsAppoint> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addData(List<InsAppoint> mData) {
        // Appends and redraws the whole list.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemBtnClick(ItemBtnClick itemBtnClick) {
        this.itemBtnClick = itemBtnClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_itemName, tv_status, tv_member, tv_time, tv_cancel, tv_change, tv_refund, tv_del;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_itemName = itemView.findViewById(R.id.tv_itemName);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_member = itemView.findViewById(R.id.tv_member);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_cancel = itemView.findViewById(R.id.tv_cancel);
            tv_change = itemView.findViewById(R.id.tv_change);
            tv_refund = itemView.findViewById(R.id.tv_refund);
            tv_del = itemView.findViewById(R.id.tv_del);
        }
    }
}
