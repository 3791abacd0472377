/*
 * Lists the time slots of one scheduled day, each showing its start-end time and fee, and turns a
 * tap into an Intent for YYGHDocActivity. The slot's own values come from its TimeBean. The doctor
 * id, date, visit position and department come from the setters, and the click listener reads
 * those fields only when the tap happens. setData replaces the whole list and redraws it; a null
 * list leaves the adapter empty.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.YYGHDocActivity;
import com.health.wxapp.home.bean.DoctorAppoint;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 预约时段: one row per time slot of a day; a slot opens YYGHDocActivity to book it.
 */
public class DateDetailRcyAdapter extends RecyclerView.Adapter<DateDetailRcyAdapter.ViewHolder> {

    private List<DoctorAppoint.TimeBean> data = new ArrayList<>();
    private Context context;
    private long doctorId;
    /**
     * Shared by every row; a field that was never set goes into the Intent as null, and doctorId
     * as 0.
     */
    private String date, visitPosition, deptName, deptId;

    public DateDetailRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_date_detail_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorAppoint.TimeBean bean = data.get(position);
        // The dash is always written, and each end goes through FormatUtils.checkEmpty on its own.
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getStime()) + "-" + FormatUtils.checkEmpty(bean.getEtime()));
        holder.tv_cost.setText("¥" + FormatUtils.checkEmpty(bean.getFee()));
        // The bean is captured at bind time, but the adapter fields are read at tap time, so
        // setter calls made after binding still reach the Intent.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, YYGHDocActivity.class);
            // Sent as a long extra, so the receiver has to read it with a long getter.
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("date", date);
            intent.putExtra("stime", bean.getStime());
            intent.putExtra("etime", bean.getEtime());
            intent.putExtra("pbmxid", bean.getPbmxid());
            intent.putExtra("fee", bean.getFee());
            intent.putExtra("visitPosition", visitPosition);
            intent.putExtra("deptName", deptName);
            intent.putExtra("deptId", deptId);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_time, tv_cost;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_cost = itemView.findViewById(R.id.tv_cost);
        }
    }

    public void setData(List<DoctorAppoint.TimeBean> mData) {
        data.clear();
        // A null list clears the rows; it does not throw.
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDocId(long doctorId) {
        this.doctorId = doctorId;
    }

    /**
     * Both values are stored exactly as given, and either may be null.
     */
    public void setDeptName(String deptName, String deptId) {
        this.deptName = deptName;
        this.deptId = deptId;
    }

    public void setVisitPosition(String visitPosition) {
        this.visitPosition = visitPosition;
    }
}
