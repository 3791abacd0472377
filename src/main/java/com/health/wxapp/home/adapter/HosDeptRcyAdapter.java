/*
 * Lists hospital departments, one row per HosDept showing the department name and the organisation
 * name, each passed through FormatUtils.checkEmpty. setData replaces the whole list and redraws
 * it. setOnItemClick installs the single listener that every row's tap hands its HosDept to, so it
 * must be set before the user can tap a row.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.HosDept;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 开设该科室的医院: the department and its hospital; a tap goes to OnItemClick.
 */
public class HosDeptRcyAdapter extends RecyclerView.Adapter<HosDeptRcyAdapter.ViewHolder> {

    /**
     * Rows owned by the adapter; setData clears this list and copies the caller's elements into
     * it, so later changes to the caller's list do not show until setData is called again.
     */
    private List<HosDept> data = new ArrayList<>();
    private Context context;
    private OnItemClick onItemClick;

    public HosDeptRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_hos_dept_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HosDept bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getDeptName()));
        holder.tv_hosName.setText(FormatUtils.checkEmpty(bean.getOrgName()));
        // The lambda captures this position's bean, so a recycled holder gets a new listener on
        // each bind and a tap reports the item currently shown; onItemClick is read at tap time,
        // so a listener set after binding still applies.
        holder.itemView.setOnClickListener(v -> onItemClick.OnClick(bean));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_hosName;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_hosName = itemView.findViewById(R.id.tv_hosName);
        }
    }

    /**
     * mData must not be null, because addAll would throw; an empty list leaves zero rows.
     */
    public void setData(List<HosDept> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public interface OnItemClick {
        void OnClick(HosDept bean);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
}
