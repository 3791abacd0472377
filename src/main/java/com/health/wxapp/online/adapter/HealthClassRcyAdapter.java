/*
 * A list of lectures (cover, title, doctor, price); a tap opens the lecture room with the extras
 * it reads. Used by 在线's recorded lectures, the lecture room's pages, the search and 我的关注.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.wxapp.online.R;
import com.health.wxapp.online.aty.HealthClassInfoActivity;
import com.health.wxapp.online.bean.HealthClass;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list; setData and addData copy the given elements into it and then redraw all
 * rows.
 */
public class HealthClassRcyAdapter extends RecyclerView.Adapter<HealthClassRcyAdapter.ViewHolder> {
    private List<HealthClass> data = new ArrayList<>();
    private Context context;

    public HealthClassRcyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_health_class_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HealthClass healthClass = data.get(position);
        holder.tv_title.setText(FormatUtils.checkEmpty(healthClass.getTitle()));
        holder.tv_doctor.setText(FormatUtils.checkEmpty(healthClass.getDoctorName()));
        // A price above zero is formatted through FormatUtils.money_CN, while zero or a negative
        // price shows 免费. For example, 0.0 shows 免费 and 19.9 shows money_CN(19.9).
        holder.tv_price.setText(healthClass.getPrice() > 0 ? FormatUtils.money_CN(healthClass.getPrice()) : "免费");
        // The same default image serves as the placeholder while loading and as the fallback on
        // error. The URL comes from AppUtils.loadUrl applied to the head image value.
        Glide.with(context).load(AppUtils.loadUrl(healthClass.getHeadImg())).placeholder(R.mipmap.ic_health_room_def).error(R.mipmap.ic_health_room_def).into(holder.iv_img);
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // row. The lambda captures this bind's healthClass, so a recycled view opens the lecture
        // it now shows.
        holder.itemView.setOnClickListener(v -> {
            // The keys id, doctorId, lectureType and liveForm match those LectureRcyAdapter puts.
            // Renaming one here needs the same change there and in HealthClassInfoActivity.
            Intent intent = new Intent(context, HealthClassInfoActivity.class);
            intent.putExtra("id", healthClass.getId());
            intent.putExtra("doctorId", healthClass.getDoctorId());
            intent.putExtra("lectureType", healthClass.getLectureType());
            intent.putExtra("liveForm", healthClass.getLiveForm());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Appends a page without a null check, so mData must be non-null. Pages that overlap are not
     * de-duplicated.
     */
    public void addData(List<HealthClass> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setData(List<HealthClass> mData) {
        data.clear();
        // Null is accepted here and leaves the list empty, so setData(null) clears every row.
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_title;
        private TextView tv_doctor;
        private TextView tv_price;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }
}
