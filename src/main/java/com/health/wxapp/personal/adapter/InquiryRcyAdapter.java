/*
 * Lists the user's consultations and opens the chat for one when its row is tapped. setData
 * replaces the list and addData appends to it. Each tap packs the consultation's fields into a
 * Bundle and navigates through ARouterUtils to the route /nim/P2PImActivity.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Inquiry;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 我的问诊Rcy适配器: a consultation's doctor, patient and time; a tap opens its chat.
 **/
public class InquiryRcyAdapter extends RecyclerView.Adapter<InquiryRcyAdapter.ViewHolder> {

    /**
     * Used only to inflate rows; navigation does not go through it.
     */
    private Context context;
    private List<Inquiry> data = new ArrayList<>();

    public InquiryRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_inquiry_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Inquiry inquiry = data.get(position);
        // Doctor name, then a space, then department.
        holder.tv_doctor.setText(FormatUtils.checkEmpty(inquiry.getDoctorName()) + " " + FormatUtils.checkEmpty(inquiry.getDeptName()));
        holder.tv_name.setText("就诊人：" + FormatUtils.checkEmpty(inquiry.getMemberName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(inquiry.getCreateTime()));
        holder.itemView.setOnClickListener(v -> {
            // A new Bundle is built on every tap from the Inquiry captured at bind time, so it
            // describes the row as it was bound.
            Bundle bundle = new Bundle();
            bundle.putLong("serviceId", inquiry.getServiceId());
            bundle.putLong("memberId", inquiry.getMemberId());
            bundle.putInt("serviceType", inquiry.getServiceType());
            bundle.putString("memberName", inquiry.getMemberName());
            bundle.putInt("gender", inquiry.getGender());
            bundle.putInt("age", inquiry.getAge());
            bundle.putInt("complete", inquiry.getComplete());
            bundle.putInt("singleStatus", inquiry.getSingleStatus());
            // Navigation goes by route string rather than by an Intent on this adapter's context.
            ARouterUtils.navigation("/nim/P2PImActivity", bundle);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addData(List<Inquiry> mData) {
        // Appends without clearing, then redraws the whole list rather than only the new rows.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setData(List<Inquiry> mData) {
        // Clears first, so the list then holds exactly mData.
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_doctor, tv_name, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
