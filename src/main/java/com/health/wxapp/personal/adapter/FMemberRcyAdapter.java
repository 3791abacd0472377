/*
 * Lists the user's family members for management. Binding cards and editing open their screens
 * straight from the adapter, with the member id as the "id" extra. Delete is only reported through
 * OnItemClick, so removing the row and calling setData again is left to the listener.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.CardMangerActivity;
import com.health.wxapp.personal.aty.NewFmemberActivity;
import com.health.wxapp.home.bean.Members;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 就诊人Rcy适配器: each member with 绑定就诊卡 (CardMangerActivity), 编辑 (NewFmemberActivity),
 * both given the member's id, and 删除, which hands the id to the listener.
 **/
public class FMemberRcyAdapter extends RecyclerView.Adapter<FMemberRcyAdapter.ViewHolder> {

    private Context context;
    private List<Members> data = new ArrayList<>();
    private OnItemClick onItemClick;

    public FMemberRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_item_member, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Members member = data.get(position);
        // Two spaces and 默认 are appended when idefault is 1; any other value shows the name alone.
        holder.tv_name.setText(FormatUtils.checkEmpty(member.getName()) + (member.getIdefault() == 1 ? "  默认" : ""));
        // The id number is shown as FormatUtils.idEncrypt returns it, not as stored in Members.
        holder.tv_idCard.setText(FormatUtils.idEncrypt(member.getIdcard()));
        // Both screens are started from the constructor's Context, so that Context must be able to
        // start activities.
        holder.tv_bind.setOnClickListener(v -> context.startActivity(new Intent(context, CardMangerActivity.class).putExtra("id", member.getId())));
        holder.tv_edit.setOnClickListener(v -> context.startActivity(new Intent(context, NewFmemberActivity.class).putExtra("id", member.getId())));
        // Delete does not touch the list here; the listener gets the id and decides.
        holder.tv_del.setOnClickListener(v -> onItemClick.del(member.getId()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces all members and redraws every row.
     */
    public void setData(List<Members> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void del(Long id);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_idCard, tv_bind, tv_edit, tv_del;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_idCard = itemView.findViewById(R.id.tv_idCard);
            tv_bind = itemView.findViewById(R.id.tv_bind);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_del = itemView.findViewById(R.id.tv_del);
        }
    }
}
