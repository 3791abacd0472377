/*
 * Renders live-room chat messages. Each TeamBodyBean carries its payload as a JSON string in body.
 * Binding parses that string into a second TeamBodyBean and shows only messages whose msgType is
 * 0. Those are drawn as a left-aligned green bubble with an avatar for member type 3, and as a
 * right-aligned white bubble otherwise. The add, set, clear and prepend methods change the list
 * and redraw everything, and getBottomDataPosition gives the last index for scrolling to the
 * newest message.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.health.wxapp.online.R;
import com.health.wxapp.online.bean.TeamBodyBean;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveRcyAdapter extends RecyclerView.Adapter<LiveRcyAdapter.ViewHolder> {

    private List<TeamBodyBean> data = new ArrayList<>();
    private Context context;
    private int mMaxIItemWidth;
    private int mMinItemWidth;
    private View mAnimView;

    /**
     * Only this constructor computes the item width bounds, through setWidth.
     */
    public LiveRcyAdapter(Context context) {
        this.context = context;
        setWidth();
    }

    public LiveRcyAdapter(Context context, List<TeamBodyBean> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.wxonline_live_msg_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int pos = holder.getLayoutPosition();
        // The outer item's body string is the real message. The bean parsed from it, not
        // data.get(pos), supplies every field shown.
        JsonObject jsonBean = GsonUtils.getRootJsonObject(data.get(pos).getBody());
        TeamBodyBean bean = GsonUtils.JsonObjectToBean(jsonBean, TeamBodyBean.class);

        // Any non-zero msgType hides the message container, but the row still counts in
        // getItemCount.
        if (bean.getMsgType() != 0) {
            holder.ll_msg.setVisibility(View.GONE);
        } else {
            holder.ll_msg.setVisibility(View.VISIBLE);
            holder.tv_chat_receive_message.setVisibility(View.VISIBLE);
            holder.tv_chat_receive_message.setText(bean.getMsg());

            if (bean.getMsgType() == 100 || bean.getMsgType() == 11 || bean.getMsgType() == 99) {
                holder.iv_chat_imagr_left.setVisibility(View.GONE);
            } else {
                holder.iv_chat_imagr_left.setVisibility(View.VISIBLE);
                RequestOptions optionsThe = new RequestOptions().placeholder(R.drawable.ic_doc_h_d).error(R.drawable.ic_doc_h_d).centerCrop().circleCrop();
                // For member type 3, the avatar URL is first resolved through AppUtils.loadUrl.
                // Other members get their icon loaded as given, but the avatar view is then
                // hidden.
                if (bean.getMemberType() == 3) {
                    Glide.with(context).load(FormatUtils.checkEmpty(AppUtils.loadUrl(bean.getRoomMemberIco()))).apply(optionsThe).into(holder.iv_chat_imagr_left);
                    holder.ll_msg.setGravity(Gravity.LEFT);
                    holder.iv_chat_imagr_left.setVisibility(View.VISIBLE);
                    holder.tv_chat_receive_message.setTextColor(context.getResources().getColor(R.color.white));
                    holder.tv_chat_receive_message.setBackgroundResource(R.drawable.green_shape);
                } else {
                    Glide.with(context).load(FormatUtils.checkEmpty(bean.getRoomMemberIco())).apply(optionsThe).into(holder.iv_chat_imagr_left);
                    holder.ll_msg.setGravity(Gravity.RIGHT);
                    holder.iv_chat_imagr_left.setVisibility(View.GONE);
                    holder.tv_chat_receive_message.setTextColor(context.getResources().getColor(R.color.font_333));
                    holder.tv_chat_receive_message.setBackgroundResource(R.drawable.white_rectangle_r10_shape);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_chat_imagr_left;
        private TextView tv_chat_receive_message;
        private LinearLayout ll_msg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_chat_imagr_left = itemView.findViewById(R.id.iv_chat_imagr_left);
            tv_chat_receive_message = itemView.findViewById(R.id.tv_chat_receive_message);
            ll_msg = itemView.findViewById(R.id.ll_msg);
        }
    }

    /**
     * Derives the width bounds from the screen width: 60% and 18.75%. On a screen 1080 pixels
     * wide, (int)(1080*0.60f) is 648 and (int)(1080*0.1875f) is 202.
     */
    private void setWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mMaxIItemWidth = (int) (dm.widthPixels * 0.60f);
        mMinItemWidth = (int) (dm.widthPixels * 0.1875f);
    }

    public void addData(List<TeamBodyBean> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addItemData(TeamBodyBean mData) {
        data.add(mData);
        notifyDataSetChanged();
    }

    public void setData(List<TeamBodyBean> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Inserts earlier messages at index 0 and keeps the existing ones after them. For example,
     * prepending 3 onto 5 gives 8 items, and the old first item moves to index 3.
     */
    public void addHeaderData(List<TeamBodyBean> mData) {
        data.addAll(0, mData);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 for an empty list and the last index otherwise, so 5 messages give 4.
     */
    public int getBottomDataPosition() {
        if (getItemCount() == 0)
            return 0;
        return getItemCount() - 1;
    }

    /**
     * Every position is its own view type. RecyclerView only reuses holders within a type, so a
     * holder made for one position is only reused for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
