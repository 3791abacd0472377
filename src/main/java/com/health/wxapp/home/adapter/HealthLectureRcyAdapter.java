/*
 * Binds each HealthLecture to its title, its source and its creation time. When the source is
 * empty, FormatUtils.checkEmpty substitutes 未知. A tap starts an Intent whose "id" extra is the
 * item's getId(). setData replaces the list and treats null as empty, while addData appends to the
 * end.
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
import com.health.wxapp.home.aty.HealthLectureInfoActivity;
import com.health.wxapp.home.bean.HealthLecture;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 健康资讯: title, source and time; a row opens HealthLectureInfoActivity with its id.
 */
public class HealthLectureRcyAdapter extends RecyclerView.Adapter<HealthLectureRcyAdapter.ViewHolder> {

    private List<HealthLecture> data = new ArrayList<>();
    private Context context;

    public HealthLectureRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_health_lecture_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HealthLecture bean = data.get(position);
        holder.tv_title.setText(FormatUtils.checkEmpty(bean.getTitle()));
        holder.tv_source.setText(FormatUtils.checkEmpty(bean.getSource(), "未知"));
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getCreateTime()));
        // The bean is captured at bind time; binding the row again replaces this listener with one
        // for the new item.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, HealthLectureInfoActivity.class);
            intent.putExtra("id", bean.getId());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_source, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_source = itemView.findViewById(R.id.tv_source);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setData(List<HealthLecture> mData) {
        data.clear();
        if (mData != null) data.addAll(mData);
        // A null list clears the rows.
        notifyDataSetChanged();
    }

    public void addData(List<HealthLecture> mData) {
        // mData must not be null here, and every row is redrawn, not only the new ones.
        data.addAll(mData);
        notifyDataSetChanged();
    }
}
