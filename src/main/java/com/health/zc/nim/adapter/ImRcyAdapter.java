package com.health.zc.nim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.nim.R;
import com.health.zc.nim.bean.BodyBean;
import com.health.zc.nim.bean.History;
import com.health.zc.nim.config.MediaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's messages: the doctor's (chatDirection 1) in right bubbles, the patient's in left ones
 * under the patient's name, gender and age. A text shows as text, an image (msgtype 2) as the
 * picture, a voice (3) as a bubble that plays it.
 */
public class ImRcyAdapter extends RecyclerView.Adapter<ImRcyAdapter.ViewHolder> {
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private final Context context;
    private final List<History.ObjectBean.ListBean> data = new ArrayList<>();
    private String member = "";

    public ImRcyAdapter(Context context) {
        this.context = context;
    }

    public void setMember(String memberName, int gender, int age) {
        member = FormatUtils.checkEmpty(memberName) + "  " + AppUtils.getGender(gender) + "  " + age + "岁";
    }

    public void setData(List<History.ObjectBean.ListBean> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /** puts an older page in front of the messages shown */
    public void addHeaderData(List<History.ObjectBean.ListBean> list) {
        if (list != null) data.addAll(0, list);
        notifyDataSetChanged();
    }

    public void addItemData(History.ObjectBean.ListBean bean) {
        data.add(bean);
        notifyItemInserted(data.size() - 1);
    }

    public int getBottomDataPosition() {
        return data.size() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getChatDirection() == 1 ? RIGHT : LEFT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == RIGHT ? R.layout.nim_item_msg_right : R.layout.nim_item_msg_left;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        History.ObjectBean.ListBean bean = data.get(position);
        String content = "";
        try {
            content = FormatUtils.checkEmpty(GsonUtils.JsonObjectToBean(GsonUtils.getRootJsonObject(bean.getBody()), BodyBean.class).getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holder.tv_name != null) holder.tv_name.setText(member);
        holder.iv_image.setVisibility(bean.getMsgtype() == 2 ? View.VISIBLE : View.GONE);
        holder.tv_content.setVisibility(bean.getMsgtype() == 2 ? View.GONE : View.VISIBLE);
        holder.tv_content.setOnClickListener(null);
        if (bean.getMsgtype() == 2) {
            Glide.with(context).load(content).into(holder.iv_image);
        } else if (bean.getMsgtype() == 3) {
            String url = content;
            holder.tv_content.setText("语音 ▶");
            holder.tv_content.setOnClickListener(v -> MediaManager.playSound(url, null));
        } else {
            holder.tv_content.setText(content);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_content;
        ImageView iv_image;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            iv_image = itemView.findViewById(R.id.iv_image);
        }
    }
}
