/*
 * Shows Prescription records as RecyclerView rows, each with a status label whose colour depends
 * on its status code, plus the doctor, time, diagnosis and order number. Tapping the row or its
 * prescription button opens EPrescribingActivity with the record's clinicId. The pay button
 * appears only for status 4 and opens AdvancePaymentAty with the same clinicId. addData, setData
 * and clear change the data list that binds and clicks read by position, and then redraw all rows.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.AdvancePaymentAty;
import com.health.wxapp.personal.aty.EPrescribingActivity;
import com.health.wxapp.personal.bean.Prescription;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 处方Rcy适配器
 **/
public class PrescriptionRcyAdapter extends RecyclerView.Adapter<PrescriptionRcyAdapter.ViewHolder> {

    private Context context;
    /**
     * Every bind and click reads this list by position. The two-argument constructor assigns the
     * caller's list reference here, so the editing methods below change that same list object.
     */
    private List<Prescription> data = new ArrayList<>();

    public PrescriptionRcyAdapter(Context context) {
        this.context = context;
    }

    public PrescriptionRcyAdapter(Context context, List<Prescription> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //加载适配器视图
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_prescription_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        //展示数据
        holder.btn_wuliu.setVisibility(View.GONE);
        holder.btn_pay.setVisibility(View.GONE);

        // Colours by code: yellow for 0 to 3 and 12, green for 4 to 8, grey for 9 to 11, 13 and
        // 99. A code with no case leaves the label text and colour from whatever record the reused
        // view last showed.
        switch (data.get(position).getStatusCode()) {
            case 0:
                holder.tv_pre_type.setText("诊疗中");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.yellow_1));
                break;
            case 1:
                holder.tv_pre_type.setText("驳回");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.yellow_1));
                break;
            case 2:
                holder.tv_pre_type.setText("待审核");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.yellow_1));
                break;
            case 3:
                holder.tv_pre_type.setText("待复审");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.yellow_1));
                break;
            case 4:
                holder.tv_pre_type.setText("待支付");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.green_26c));
                holder.btn_pay.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.tv_pre_type.setText("待取药");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.green_26c));
                break;
            case 6:
                holder.tv_pre_type.setText("待配送");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.green_26c));
                break;
            case 7:
                holder.tv_pre_type.setText("待收货");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.green_26c));
                break;
            case 8:
                holder.tv_pre_type.setText("已完成");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.green_26c));
                break;
            case 9:
                holder.tv_pre_type.setText("已作废");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.gery_e5));
                break;
            case 10:
                holder.tv_pre_type.setText("无效处方");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.gery_e5));
                break;
            case 11:
                holder.tv_pre_type.setText("已退费");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.gery_e5));
                break;
            case 12:
                holder.tv_pre_type.setText("审核中");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.yellow_1));
                break;
            case 13:
                holder.tv_pre_type.setText("超时未支付");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.gery_e5));
                break;
            case 99:
                holder.tv_pre_type.setText("退费申请中");
                holder.tv_pre_type.setTextColor(context.getResources().getColor(R.color.gery_e5));
                break;
        }

        // All four text fields are set on every bind, so a reused view never keeps the previous
        // record's text.
        holder.tv_hospital_doctor.setText(FormatUtils.checkEmpty(data.get(position).getDoctor()));
        holder.tv_time.setText(FormatUtils.checkEmpty(data.get(position).getCreatetime()));
        holder.tv_zd.setText(FormatUtils.checkEmpty(data.get(position).getAssessmentcontent()));
        holder.tv_order.setText(FormatUtils.checkEmpty(data.get(position).getOrderNumber()));

        //点击item去处方
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EPrescribingActivity.class);
                intent.putExtra("clinicId", data.get(position).getClinicId());
                context.startActivity(intent);
            }
        });

        holder.btn_chufang.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, EPrescribingActivity.class);
            intent.putExtra("clinicId", data.get(position).getClinicId());
            context.startActivity(intent);
        });

        // The listener is attached on every bind, but it can only be tapped when the button is
        // visible, which happens only for status 4.
        holder.btn_pay.setOnClickListener((View v) -> {
            Intent intent = new Intent(context, AdvancePaymentAty.class);
            intent.putExtra("clinicId", data.get(position).getClinicId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 添加数据
     */
    public void addData(List<Prescription> mData) {
        // Appends to the end of the list, for example a further page, and redraws the whole list.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void setData(List<Prescription> mData) {
        // Empties the list before copying in the new items, so it replaces the old contents.
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Empties the list and redraws, leaving getItemCount at 0.
        data.clear();
        notifyDataSetChanged();
    }


    /**
     * Looks up each row's child views once when the row is inflated, so binds avoid repeated
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_hospital_doctor;   //就诊医院-医生
        private TextView tv_pre_type;      //处方状态
        private TextView tv_time;    //就诊时间
        private TextView tv_zd;        //诊断
        private TextView tv_order;        //订单号码
        private Button btn_chufang;              //处方按钮
        private Button btn_wuliu;              //物流按钮
        private Button btn_pay;              //支付按钮

        public ViewHolder(View itemView) {
            super(itemView);

            //初始化控件
            tv_hospital_doctor = itemView.findViewById(R.id.tv_hospital_doctor);
            tv_pre_type = itemView.findViewById(R.id.tv_pre_type);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_zd = itemView.findViewById(R.id.tv_zd);
            tv_order = itemView.findViewById(R.id.tv_order);
            btn_chufang = itemView.findViewById(R.id.btn_chufang);
            btn_wuliu = itemView.findViewById(R.id.btn_wuliu);
            btn_pay = itemView.findViewById(R.id.btn_pay);
        }
    }

}
