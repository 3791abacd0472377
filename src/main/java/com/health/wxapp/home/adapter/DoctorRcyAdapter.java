/*
 * Shows each doctor's name, title, hospital and department, a 擅长 line, and a header image loaded
 * by Glide from AppUtils.loadUrl, using ic_doc_h_d while loading or on failure. The screen context
 * set through the setters (service, member, department, type and from) is stored on the adapter.
 * It is read when a row is tapped, not when it is bound, so the host may set it before or after
 * the data. setData replaces the list and treats null as empty, while both addData overloads
 * append to the end.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.home.R;
import com.health.wxapp.home.aty.DoctorInfoActivity;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 医生列表: a row opens DoctorInfoActivity with the doctor's id and the service,
 * member, department, type and from set on this adapter.
 */
public class DoctorRcyAdapter extends RecyclerView.Adapter<DoctorRcyAdapter.ViewHolder> {

    private List<DoctorBean> data = new ArrayList<>();
    private Context context;
    private long serviceId;
    private long memberId;
    /**
     * Boxed so that "not set" (null) can be told apart from 0; only a non-null value is put into
     * the Intent.
     */
    private Long deptId;
    private int type;
    /**
     * When null, no "from" extra is added.
     */
    private String from;

    public DoctorRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_doctor_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DoctorBean bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getDoctorName()));
        holder.tv_position.setText(FormatUtils.checkEmpty(bean.getTitle()));
        // Hospital and department share one line with two spaces between them.
        holder.tv_hospital.setText(FormatUtils.checkEmpty(bean.getHospitalName()) + "  " + FormatUtils.checkEmpty(bean.getDeptName()));
        holder.tv_good.setText("擅长：" + FormatUtils.checkEmpty(bean.getDoctorGood()));
        // The same drawable serves as both placeholder and error image, so a failed load looks the
        // same as one still in progress; centerCrop fills the header view.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_doc_h_d)
                .error(R.drawable.ic_doc_h_d)
                .centerCrop();
        // into() clears any earlier request on this ImageView, so a recycled row's old image load
        // does not land in the new row.
        Glide.with(context).load(AppUtils.loadUrl(bean.getDoctorIcon())).apply(options).into(holder.iv_header);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, DoctorInfoActivity.class);
            intent.putExtra("id", bean.getId());
            intent.putExtra("serviceId", serviceId);
            intent.putExtra("memberId", memberId);
            if (deptId != null) {
                // The cast unboxes to long, so the extra is stored as a long and not as a
                // Serializable Long.
                intent.putExtra("deptId", (long) deptId);
            }
            // Always sent; it is 0 when setType was never called.
            intent.putExtra("type", type);
            if (from != null) {
                intent.putExtra("from", from);
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_header;
        private TextView tv_name, tv_position, tv_hospital, tv_good;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_header = itemView.findViewById(R.id.iv_doc_header);
            tv_name = itemView.findViewById(R.id.tv_doc_name);
            tv_position = itemView.findViewById(R.id.tv_doc_position);
            tv_hospital = itemView.findViewById(R.id.tv_doc_hospital);
            tv_good = itemView.findViewById(R.id.tv_goods);
        }
    }

    public void setData(List<DoctorBean> mData) {
        data.clear();
        // A null list clears the rows.
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addData(List<DoctorBean> mData) {
        // Unlike setData, mData must not be null here.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addData(DoctorBean bean) {
        // Appends one doctor and redraws the whole list.
        data.add(bean);
        notifyDataSetChanged();
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
