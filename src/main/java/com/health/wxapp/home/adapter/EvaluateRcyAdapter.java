/*
 * Binds each Evaluation to its reviewer name, a five-symbol star string, its content and its
 * creation time. When the member name is empty, FormatUtils.checkEmpty substitutes 匿名用户. setData
 * replaces the list and treats null as empty, while addData appends to the end and redraws every
 * row.
 */
package com.health.wxapp.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.Evaluation;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 患者评价: who, the stars, what they wrote and when.
 */
public class EvaluateRcyAdapter extends RecyclerView.Adapter<EvaluateRcyAdapter.ViewHolder> {

    private List<Evaluation> data = new ArrayList<>();
    private Context context;

    public EvaluateRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wxhome_evaluate_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Evaluation bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getMemberName(), "匿名用户"));
        StringBuilder stars = new StringBuilder();
        // Always exactly five symbols, with one filled star for each index below the score; e.g. a
        // score of 3 gives ★★★☆☆, 0 gives five hollow stars and anything above 5 gives five filled
        // ones.
        for (int i = 0; i < 5; i++) {
            stars.append(i < bean.getScore() ? "★" : "☆");
        }
        holder.tv_score.setText(stars.toString());
        holder.tv_content.setText(FormatUtils.checkEmpty(bean.getContent()));
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getCreateTime()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_score, tv_content, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setData(List<Evaluation> mData) {
        data.clear();
        if (mData != null) data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addData(List<Evaluation> mData) {
        // mData must not be null here.
        data.addAll(mData);
        notifyDataSetChanged();
    }
}
