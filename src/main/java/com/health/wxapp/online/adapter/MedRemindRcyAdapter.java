/*
 * 用药提醒: one row per reminder (member, dates, on/off switch, delete). Taps are handed to the
 * owner through OnItemClick with the row's reminder.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.RemindMember;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * onItemClick starts null and is set only by setOnItemClick. The row listeners call it without a
 * check, so the owner must set it before any row is tapped, or the tap throws
 * NullPointerException.
 */
public class MedRemindRcyAdapter extends RecyclerView.Adapter<MedRemindRcyAdapter.ViewHolder> {
    private List<RemindMember> data = new ArrayList<>();
    private Context context;
    private OnItemClick onItemClick;

    public MedRemindRcyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_med_remind_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RemindMember remind = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(remind.getMemberName()));
        // Dates render as start 至 end; for example, a start of X and an end of Y show as "X 至 Y".
        holder.tv_date.setText(FormatUtils.checkEmpty(remind.getStartdate()) + " 至 " + FormatUtils.checkEmpty(remind.getEnddate()));
        // Only status 1 checks the switch; 0 or any other value shows it off. setChecked does not
        // fire the click listener set below, so restoring the state during bind sends no setStatus
        // call.
        holder.switchCompat.setChecked(remind.getStatus() == 1);
        // a tap has already flipped the switch: its new state is the status to store
        holder.switchCompat.setOnClickListener(v -> onItemClick.setStatus(remind, holder.switchCompat.isChecked() ? 1 : 0));
        // The delete and row taps pass the bound reminder itself rather than its position, so the
        // owner acts on that object even if rows shift before the callback runs.
        holder.tv_del.setOnClickListener(v -> onItemClick.del(remind));
        holder.itemView.setOnClickListener(v -> onItemClick.open(remind));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces all reminders, and mData must be non-null. The owner calls this again after open,
     * setStatus or del if the rows should reflect the change.
     */
    public void setData(List<RemindMember> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * The three callbacks the owner implements: open for a row tap, setStatus with 1 or 0 for a
     * switch tap, and del for the delete text.
     */
    public interface OnItemClick {
        void open(RemindMember remind);

        void setStatus(RemindMember remind, int status);

        void del(RemindMember remind);
    }

    /**
     * Looks up the name, date, switch and delete views once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_date;
        private SwitchCompat switchCompat;
        private TextView tv_del;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            switchCompat = itemView.findViewById(R.id.switchCompat);
            tv_del = itemView.findViewById(R.id.tv_del);
        }
    }
}
