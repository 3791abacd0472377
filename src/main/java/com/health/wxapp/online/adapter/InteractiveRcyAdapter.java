/*
 * Lists a lecture's comments (互动评论): the member's avatar and name, the time and the text.
 * setData replaces the list with a first page, addData appends a later one.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.Interactive;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own ArrayList of comments. The list only grows through addData or is replaced through
 * setData, and every change redraws all rows via notifyDataSetChanged.
 */
public class InteractiveRcyAdapter extends RecyclerView.Adapter<InteractiveRcyAdapter.ViewHolder> {

    private List<Interactive> data = new ArrayList<>();
    private Context context;

    public InteractiveRcyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_item_interactive, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Interactive bean = data.get(position);
        holder.tv_name.setText(FormatUtils.checkEmpty(bean.getMemberName()));
        holder.tv_time.setText(FormatUtils.checkEmpty(bean.getCreateTime()));
        holder.tv_content.setText(FormatUtils.checkEmpty(bean.getContent()));
        // A fresh RequestOptions is built on each bind. circleCrop crops the avatar to a circle,
        // and the default head drawable covers both loading and a failed load. Because Glide shows
        // the placeholder when a new load starts, a recycled row does not keep the previous
        // member's avatar.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_doc_h_d).error(R.drawable.ic_doc_h_d).circleCrop();
        Glide.with(context).load(AppUtils.loadUrl(bean.getHeadImg())).apply(options).into(holder.iv_header);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * mData must be non-null, since ArrayList.addAll(null) throws. Clearing first means a reload
     * never keeps stale comments.
     */
    public void setData(List<Interactive> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Appending after setData keeps earlier pages in order, but comments repeated across
     * overlapping pages are not filtered out.
     */
    public void addData(List<Interactive> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * Resolves the avatar and the three text views once per inflated item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_header;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_header = itemView.findViewById(R.id.iv_header);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
