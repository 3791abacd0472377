/*
 * Shows department names in a RecyclerView. The department at index check is coloured green and
 * every other one grey. setData replaces the whole list and setCheck moves the highlight; both
 * rebind every row. Each bound row reports a tap through OnItemClick with the department and its
 * position. The callback must be registered before any row is tapped, because the click listener
 * calls it without a null check.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.DoctorDetail;

import java.util.ArrayList;
import java.util.List;

public class OtherDeptAdapter extends RecyclerView.Adapter<OtherDeptAdapter.ViewHolder> {

    private int type;
    /**
     * Defaults to 0, so the first department is highlighted until setCheck picks another.
     */
    private int check;
    private List<DoctorDetail.Department> list = new ArrayList<DoctorDetail.Department>();
    private Context context;
    private OnItemClick onItemClick;

    public OtherDeptAdapter(Context context) {
        this.context = context;
    }

    public OtherDeptAdapter(Context context,int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_other_dept_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(OtherDeptAdapter.ViewHolder holder, final int position) {
        updataView(holder, position);
        // The lambda captures the position from bind time. This stays correct because setData and
        // setCheck both call notifyDataSetChanged, which rebinds every row.
        holder.itemView.setOnClickListener(v -> {
            onItemClick.OnClick(list.get(position),position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void updataView(ViewHolder holder, final int position) {
        holder.tv_name.setText(list.get(position).getDepartment());

        // Both branches set the colour, so a recycled holder never keeps the green from a row it
        // showed earlier.
        if(check == position ){
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.green_26c));
        }else{
            holder.tv_name.setTextColor(context.getResources().getColor(R.color.font_666));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public void setData(List<DoctorDetail.Department> depts) {
        list.clear();
        list.addAll(depts);
        notifyDataSetChanged();
    }

    /**
     * A no-op when the same index is selected again, which avoids a full rebind.
     */
    public void setCheck(int select){
        if(select != check){
            check = select;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClick{
        void OnClick(DoctorDetail.Department dept,int position);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

}
