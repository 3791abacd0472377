/*
 * Shows 门诊预约 rows from a list the adapter owns, filled by setData or addData. Each bind maps the
 * status code to a label and joins hospital, department and doctor on one line. It puts the date
 * with the start-end time on another line and shows at most one action button, chosen by status.
 * The buttons report to the listener given to setOnItemClickListener.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Appointment;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 门诊预约Rcy适配器: a booking's patient, doctor, time, fee and state; an unpaid one can be
 * cancelled, one waiting for its visit handed back (退号), both through OnInnerItemClickListener.
 **/
public class AppointRcyAdapter extends RecyclerView.Adapter<AppointRcyAdapter.ViewHolder> {

    /**
     * Labels indexed by status code: 0 is 待支付, 1 is 待就诊, and so on up to 5, which is 已退号.
     */
    private static final String[] STATUS = {"待支付", "待就诊", "待评价", "待随访", "已取消", "已退号"};

    private Context context;
    private List<Appointment> data = new ArrayList<>();
    private OnInnerItemClickListener listener;

    public AppointRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxpersonal_appoint_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Appointment appointment = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(appointment.getMemberName()));
        // Codes outside 0 to 5 show no label; status 4 gives 已取消, and status 6 gives an empty
        // string.
        holder.tv_status.setText(appointment.getStatus() >= 0 && appointment.getStatus() < STATUS.length ? STATUS[appointment.getStatus()] : "");
        holder.tv_doctor.setText(FormatUtils.checkEmpty(appointment.getHospitalName()) + " " + FormatUtils.checkEmpty(appointment.getDepartment())
                + " " + FormatUtils.checkEmpty(appointment.getDoctorName()));
        // The time line reads the date, a space, the start time, a dash and the end time.
        holder.tv_time.setText(FormatUtils.checkEmpty(appointment.getAppointmentTime()) + " " + FormatUtils.checkEmpty(appointment.getTimeStart())
                + "-" + FormatUtils.checkEmpty(appointment.getTimeEnd()));
        holder.tv_fee.setText(FormatUtils.money_CN(appointment.getRegistrationFee()));
        // Cancel shows only for status 0 and 退号 only for status 1, so statuses 2 to 5 show
        // neither. Both visibilities are set on every bind because holders are reused.
        holder.btn_cancel.setVisibility(appointment.getStatus() == 0 ? View.VISIBLE : View.GONE);
        holder.btn_th.setVisibility(appointment.getStatus() == 1 ? View.VISIBLE : View.GONE);
        // Cancel reports the order's id while 退号 reports its order number, so the two callbacks
        // take different keys.
        holder.btn_cancel.setOnClickListener(v -> listener.onItemClickCancel(appointment.getOrderId()));
        holder.btn_th.setOnClickListener(v -> listener.onItemClickTH(appointment.getOrderNumber()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 添加数据
     */
    public void addData(List<Appointment> mData) {
        // Appends rows, for example for a next page, and redraws the whole list.
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void setData(List<Appointment> mData) {
        // Replaces every row, for example after a refresh.
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnInnerItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnInnerItemClickListener {
        void onItemClickTH(String orderNumber);

        void onItemClickCancel(Long orderId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_status, tv_doctor, tv_time, tv_fee;
        private Button btn_cancel, btn_th;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_fee = itemView.findViewById(R.id.tv_fee);
            btn_cancel = itemView.findViewById(R.id.btn_cancel);
            btn_th = itemView.findViewById(R.id.btn_th);
        }
    }
}
