/*
 * Lists reports by name and creation time and opens InspectionReportActivity when a row is tapped.
 * Besides the rows, it keeps one report type and the member's name, age, gender and id, set by
 * setType and setMember. These are read at tap time and sent as intent extras together with the
 * tapped report's mrn. setData replaces the rows and addData appends a further page.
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
import com.health.wxapp.home.aty.InspectionReportActivity;
import com.health.wxapp.home.bean.Report;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 报告列表 (type 0 检验, else 检查): a row opens InspectionReportActivity with the
 * report's type and mrn and the member set on this adapter.
 */
public class ReportRcyAdapter extends RecyclerView.Adapter<ReportRcyAdapter.ViewHolder> {

    private List<Report> data = new ArrayList<>();
    private Context context;
    /**
     * One type for the whole list, not one per report: every row's intent carries this value,
     * which stays 0 until setType is called.
     */
    private int type;
    private String name;
    private int age, gender;
    /**
     * Boxed so setMember can pass null; the click handler sends 0L in that case.
     */
    private Long memberId;

    public ReportRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_report_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Report bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getCreateTime()));
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, InspectionReportActivity.class);
            intent.putExtra("type", type);
            // The conditional has type long, so "id" is always stored as a long; e.g. a null
            // memberId gives 0L and memberId 42 gives 42L.
            intent.putExtra("id", memberId == null ? 0L : memberId);
            intent.putExtra("name", name);
            intent.putExtra("age", age);
            intent.putExtra("gender", gender);
            intent.putExtra("mrn", bean.getMrn());
            // The extras are read from the fields when the row is tapped, so a setType or
            // setMember call made after binding still reaches the opened screen.
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setData(List<Report> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, for a further page; notifyDataSetChanged redraws all rows, not
     * only the new ones.
     */
    public void addData(List<Report> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Shared by all rows and read only when a row is tapped.
     */
    public void setMember(String name, int age, int gender, Long memberId) {
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.memberId = memberId;
    }
}
