/*
 * The live lectures strip of 在线: one card per lecture (cover, title, doctor, start time); a tap
 * opens the lecture room with the extras it reads.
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
import com.health.wxapp.online.bean.Lecture;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only setData fills this list, so each call shows exactly the lectures given and drops any
 * earlier ones.
 */
public class LectureRcyAdapter extends RecyclerView.Adapter<LectureRcyAdapter.ViewHolder> {
    private List<Lecture> data = new ArrayList<>();
    private Context context;

    public LectureRcyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_lecture_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Lecture lecture = data.get(position);
        // Title, doctor and start time all pass through FormatUtils.checkEmpty. The start time is
        // shown as getStartTime delivers it, with no reformatting here.
        holder.tv_title.setText(FormatUtils.checkEmpty(lecture.getTitle()));
        holder.tv_doctor.setText(FormatUtils.checkEmpty(lecture.getDoctorName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(lecture.getStartTime()));
        // The cover falls back to ic_health_room_def both while loading and on error, the same
        // image HealthClassRcyAdapter uses.
        Glide.with(context).load(AppUtils.loadUrl(lecture.getHeadImg())).placeholder(R.mipmap.ic_health_room_def).error(R.mipmap.ic_health_room_def).into(holder.iv_img);
        // The listener is replaced on each bind and captures this bind's lecture, so a recycled
        // card opens the lecture it now shows. The extras use the same four keys as
        // HealthClassRcyAdapter.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, HealthClassInfoActivity.class);
            intent.putExtra("id", lecture.getId());
            intent.putExtra("doctorId", lecture.getDoctorId());
            intent.putExtra("lectureType", lecture.getLectureType());
            intent.putExtra("liveForm", lecture.getLiveForm());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * mData must be non-null. clear then addAll replaces the whole strip, and notifyDataSetChanged
     * redraws every card.
     */
    public void setData(List<Lecture> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Resolves the cover and the three text views once per inflated card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_title;
        private TextView tv_doctor;
        private TextView tv_time;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_doctor = itemView.findViewById(R.id.tv_doctor);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }
}
