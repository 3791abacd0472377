/*
 * Shows remote clinic bookings in a RecyclerView, one row per RemoteClinic. Each row is filled
 * with patient, price, status, doctor and time text, and tapping it opens RemoteClinicInfoActivity
 * with that record's id. setData, addData and clear change the backing list and call
 * notifyDataSetChanged, so every visible row is bound again. The ViewHolder finds its views once,
 * and onBindViewHolder only writes text and backgrounds into them.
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
import com.health.wxapp.personal.aty.RemoteClinicInfoActivity;
import com.health.wxapp.personal.bean.RemoteClinic;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteClinicRcyAdapter extends RecyclerView.Adapter<RemoteClinicRcyAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns zero until data arrives. The two-argument constructor
     * puts the caller's own list here, and addData, setData and clear then change that same list.
     */
    private List<RemoteClinic> data = new ArrayList<>();
    private Context context;

    public RemoteClinicRcyAdapter(Context context) {
        this.context = context;
    }

    public RemoteClinicRcyAdapter(Context context, List<RemoteClinic> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params, while attaching is left to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_remote_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RemoteClinicRcyAdapter.ViewHolder holder, int position) {
        // Each field is read again with data.get(position), so the list must still hold this
        // position when binding runs.
        holder.tv_name.setText(data.get(position).getMemberName());
        holder.tv_gender.setText(AppUtils.getGender(data.get(position).getGender()));
        // The checked age gets a years suffix, so an age of 30 shows as "30岁".
        holder.tv_age.setText(FormatUtils.checkEmpty(data.get(position).getAge()) + "岁");
        holder.tv_price.setText(FormatUtils.money_CN(data.get(position).getAmt()));
        // The status code picks both the label and the background: codes 0 and 4 share one
        // drawable, 1 and 2 another, and 3 and 5 a third.
        switch (data.get(position).getStatusCode()) {
            case 0: {
                holder.tv_status.setText("待支付");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_ytz);
            }
            break;
            case 1: {
                holder.tv_status.setText("待确认");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_djz);
            }
            break;
            case 2: {
                holder.tv_status.setText("待接诊");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_djz);
            }
            break;
            case 3: {
                holder.tv_status.setText("已完成");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_ywc);
            }
            break;
            case 4: {
                holder.tv_status.setText("已退款");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_ytz);
            }
            break;
            case 5: {
                holder.tv_status.setText("已取消");
                holder.tv_status.setBackgroundResource(R.drawable.shape_inquiry_ywc);
            }
            break;
        }
        // Doctor and hospital are joined with " / ", so doctor A at hospital H shows "A / H". The
        // remote side on the next line uses the same pattern.
        holder.tv_apply_doctor.setText(FormatUtils.checkEmpty(data.get(position).getApplyDoctorName()) + " / " + FormatUtils.checkEmpty(data.get(position).getApplyHospitalName()));
        holder.tv_remote_doctor.setText(FormatUtils.checkEmpty(data.get(position).getRemoteDoctorName()) + " / " + FormatUtils.checkEmpty(data.get(position).getRemoteHospitalName()));
        // The time line is the date, a space, then start and end joined by "-". For example, date
        // D with 09:00 and 10:00 gives "D 09:00-10:00".
        holder.tv_check_time.setText(FormatUtils.checkEmpty(data.get(position).getRemoteDate()) + " " + FormatUtils.checkEmpty(data.get(position).getRemoteStartTime())
                + "-" + FormatUtils.checkEmpty(data.get(position).getRemoteEndTime()));
        // A new listener is set on every bind and replaces the one from whatever row this holder
        // showed before. At click time it reads the id from the list using the position captured
        // here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("id", data.get(position).getId());
                intent.setClass(context, RemoteClinicInfoActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends to the end of the current list, and the whole list is redrawn rather than only the
     * new range.
     */
    public void addData(List<RemoteClinic> mData) {
        this.data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the same list object instead of swapping references, so a list passed to
     * the constructor is cleared and refilled as well.
     */
    public void setData(List<RemoteClinic> mData) {
        this.data.clear();
        this.data.addAll(mData);
        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the row's eight text views so that binding never searches the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_gender, tv_age, tv_status, tv_apply_doctor, tv_remote_doctor, tv_check_time, tv_price;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_gender = itemView.findViewById(R.id.tv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_apply_doctor = itemView.findViewById(R.id.tv_apply_doctor);
            tv_remote_doctor = itemView.findViewById(R.id.tv_remote_doctor);
            tv_check_time = itemView.findViewById(R.id.tv_check_time);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
