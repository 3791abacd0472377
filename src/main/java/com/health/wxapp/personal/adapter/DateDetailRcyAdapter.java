/*
 * Lists the bookable time slots of one day and routes a tap one of two ways, chosen by the type
 * set with setType. The date, item id and size given through their setters are read only when a
 * slot is tapped, so they must be set before the user taps, not before binding. setData replaces
 * the slots, and null leaves the list empty.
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
import com.health.wxapp.personal.aty.InsSelectInfoActivity;
import com.health.wxapp.personal.bean.InsDateDetail;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约时段: one row per slot of a half-day. Type 1 (改期) hands the slot to ItemClick; otherwise
 * a slot opens InsSelectInfoActivity to book it, with the item id, the slot and the add-on count.
 */
public class DateDetailRcyAdapter extends RecyclerView.Adapter<DateDetailRcyAdapter.ViewHolder> {

    public interface ItemClick {
        void Change(InsDateDetail.DetailsBean bean);
    }

    private List<InsDateDetail.DetailsBean> data = new ArrayList<>();
    private Context context;
    private String date;
    /**
     * Item id passed on as the "id" extra. It is 0 until setId is called.
     */
    private long id;
    /**
     * 1 routes taps to ItemClick.Change; any other value, including the default 0, opens the
     * booking screen.
     */
    private int type;
    private int size;
    private ItemClick itemClick;

    public DateDetailRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_date_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InsDateDetail.DetailsBean bean = data.get(position);
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getStartTime()) + "-" + FormatUtils.checkEmpty(bean.getEndTime()));
        // Remaining count after 余, so a slot with num 3 shows 余3.
        holder.tv_num.setText("余" + bean.getNum());
        holder.itemView.setOnClickListener(v -> {
            if (type == 1) {
                itemClick.Change(bean);
                // Returning here keeps a change request from also opening the booking screen.
                return;
            }
            // The extras identify the slot for the next screen: the date plus start and end times,
            // this slot's resource id, the item id and the size from setSize.
            Intent intent = new Intent(context, InsSelectInfoActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("ItemResourceId", bean.getItemResourceId());
            intent.putExtra("date", date);
            intent.putExtra("stime", bean.getStartTime());
            intent.putExtra("etime", bean.getEndTime());
            intent.putExtra("size", size);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<InsDateDetail.DetailsBean> mData) {
        data.clear();
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time, tv_num;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_num = itemView.findViewById(R.id.tv_num);
        }
    }
}
