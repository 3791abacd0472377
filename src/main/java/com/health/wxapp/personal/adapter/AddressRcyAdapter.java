/*
 * Shows 邮寄地址 rows from a list the adapter owns: setData replaces its contents and addData appends
 * to it, each followed by a full notifyDataSetChanged. Every bind writes the name and address
 * lines, shows or hides the default badge, and sets both click listeners afresh for that row's
 * Address. setType decides what a row tap does, and setOnItemClick supplies the delete callback;
 * both are read only when a tap happens.
 */
package com.health.wxapp.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.aty.AddEmailActivity;
import com.health.wxapp.personal.bean.Address;
import com.health.zc.commonlibrary.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 邮寄地址Rcy适配器: with type 1 (picking an address) a tap returns the row's address as
 * "data"; otherwise it opens AddEmailActivity with the row's id to edit it. 删除 hands the id to
 * the listener.
 **/
public class AddressRcyAdapter extends RecyclerView.Adapter<AddressRcyAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter. Callers' lists are copied in through addAll, so changing them later
     * does not alter the rows.
     */
    private List<Address> data = new ArrayList<>();
    private int type;
    private OnItemClick onItemClick;

    public AddressRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_item_address, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = data.get(position);
        // Two spaces separate the name from the phone; the address line joins province, city, area
        // and detail with single spaces.
        holder.tv_name.setText(FormatUtils.checkEmpty(address.getName()) + "  " + FormatUtils.checkEmpty(address.getPhoneNumber()));
        holder.tv_addr.setText(FormatUtils.checkEmpty(address.getProvince()) + " " + FormatUtils.checkEmpty(address.getCity()) + " "
                + FormatUtils.checkEmpty(address.getArea()) + " " + FormatUtils.checkEmpty(address.getDetail()));
        // Only status 1 shows the default badge. Any other value hides it, which also resets a
        // reused holder.
        holder.tv_default.setVisibility(address.getStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Type 1 means picking an address; the default 0 and any other value open the editor.
            if (type == 1) {
                // In picking mode the context must be the Activity that is to return the result,
                // since it is cast and then finished.
                Activity activity = (Activity) context;
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", address));
                activity.finish();
            } else {
                context.startActivity(new Intent(context, AddEmailActivity.class).putExtra("id", address.getId()));
            }
        });
        // Only the id leaves the adapter; the row stays until new data is set.
        holder.tv_del.setOnClickListener(v -> onItemClick.del(address.getId()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<Address> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public void addData(List<Address> mData) {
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
        private TextView tv_name, tv_addr, tv_default, tv_del;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_addr = itemView.findViewById(R.id.tv_addr);
            tv_default = itemView.findViewById(R.id.tv_default);
            tv_del = itemView.findViewById(R.id.tv_del);
        }
    }
}
