/*
 * Lists past prescriptions so the user can pick one. Each row shows the doctor, time, handling
 * opinion, patient name, gender and age, and one text line per drug. Tapping the row's button
 * returns that prescription to the calling activity as the "data" extra with result code -1, then
 * closes the activity.
 */
package com.health.wxapp.online.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.PrescriptionRec;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PrescriptRecRcyAdapter extends RecyclerView.Adapter<PrescriptRecRcyAdapter.ViewHolder> {
    private List<PrescriptionRec> data = new ArrayList<>();
    private Context context;

    public PrescriptRecRcyAdapter(Context context) {
        this.context = context;
    }

    public PrescriptRecRcyAdapter(Context context, List<PrescriptionRec> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_prescription_rec_item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_hospital_doctor.setText(FormatUtils.checkEmpty(data.get(position).getDoctorName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(data.get(position).getCreatetime()));
        holder.tv_zd.setText(FormatUtils.checkEmpty(data.get(position).getHandlingOpinions()));
        // The gender string is parsed with Integer.valueOf before AppUtils.getGender, so getGender
        // must hold a numeric string. Otherwise NumberFormatException is thrown here.
        holder.tv_name.setText(FormatUtils.checkEmpty(data.get(position).getMemberName())
                + "  " + AppUtils.getGender(Integer.valueOf(data.get(position).getGender())) + "  "
                + FormatUtils.checkEmpty(data.get(position).getAge()) + "岁");

        // Cleared first because holders are recycled. Without this, a reused row would keep the
        // previous prescription's drug lines and add the new ones after them.
        holder.ll_rp.removeAllViews();
        // A null or empty rp list leaves the drug section empty.
        if (data.get(position).getRp() != null && data.get(position).getRp().size() > 0) {
            for (int i = 0; i < data.get(position).getRp().size(); i++) {
                holder.ll_rp.addView(rpView(data.get(position).getRp().get(i)));
            }
        }

        // context must be an Activity for the casts below. Result code -1 equals
        // Activity.RESULT_OK, and the whole PrescriptionRec for this position is passed as the
        // extra.
        holder.btn_add.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("data", data.get(position));
            ((Activity) context).setResult(-1, intent);
            ((Activity) context).finish();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_hospital_doctor;
        private TextView tv_time;
        private TextView tv_zd;
        private TextView tv_name;
        private LinearLayout ll_rp;
        private Button btn_add;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_hospital_doctor = itemView.findViewById(R.id.tv_hospital_doctor);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_zd = itemView.findViewById(R.id.tv_zd);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_rp = itemView.findViewById(R.id.ll_rp);
            btn_add = itemView.findViewById(R.id.btn_add);
        }
    }

    public void addData(List<PrescriptionRec> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setData(List<PrescriptionRec> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    private View rpView(PrescriptionRec.RpListBean drug) {
        TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.font_333));
        tv.setText(FormatUtils.checkEmpty(drug.getItemname()) + "  " + FormatUtils.checkEmpty(drug.getItemspec())
                + "  x " + drug.getItemdose() + drug.getItemdoseunit());
        return tv;
    }

    /**
     * Joins value, dose and doseUnit, so ("x ", "2", "box") gives "x 2box". When dose is an empty
     * string, the result is empty.
     */
    private String getUnit(String value, String dose, String doseUnit) {
        if ("".equals(dose)) {
            return "";
        } else {
            return value + dose + doseUnit;
        }
    }
}
