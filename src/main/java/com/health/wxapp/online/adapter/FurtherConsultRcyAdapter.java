/*
 * 复诊续方: one row per past visit of the member (hospital and department, doctor, time,
 * diagnosis).
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.MemberClinic;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns its own ArrayList, which only addData and setData fill by copying in the caller's elements.
 * Later changes to the caller's list therefore do not reach the adapter until that list is passed
 * in again.
 */
public class FurtherConsultRcyAdapter extends RecyclerView.Adapter<FurtherConsultRcyAdapter.ViewHolder> {
    private List<MemberClinic> data = new ArrayList<>();
    private Context context;

    public FurtherConsultRcyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_further_consult_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MemberClinic clinic = data.get(position);
        // Each value goes through FormatUtils.checkEmpty before display. Hospital and department
        // are joined with two spaces into one line.
        holder.tv_hospital.setText(FormatUtils.checkEmpty(clinic.getHospitalName()) + "  " + FormatUtils.checkEmpty(clinic.getDeptName()));
        holder.tv_doctor.setText(FormatUtils.checkEmpty(clinic.getDoctorName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(clinic.getClinicTime()));
        // The diagnosis is prefixed with 诊断 and a full-width colon, so the row reads 诊断：followed
        // by the value.
        holder.tv_zd.setText("诊断：" + FormatUtils.checkEmpty(clinic.getDiagnosis()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends a further page and redraws every row through notifyDataSetChanged. mData must be
     * non-null, since ArrayList.addAll(null) throws NullPointerException.
     */
    public void addData(List<MemberClinic> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Clears the list before adding, so a refresh replaces rows rather than duplicating them. The
     * same non-null rule applies.
     */
    public void setData(List<MemberClinic> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding only has to set text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_hospital;
        private TextView tv_doctor;
        private TextView tv_time;
        private TextView tv_zd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_hospital = itemView.findViewById(R.id.tv_hospital);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_zd = itemView.findViewById(R.id.tv_zd);
        }
    }
}
