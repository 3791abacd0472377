/*
 * Shows add-on categories as a selectable row. Subclasses implement check to react when the user
 * picks one. The picked position is kept in one field and sets the text color at bind time.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.PjMenu;

import java.util.ArrayList;
import java.util.List;

/** The add-on categories in a row: a tap marks one and hands its position to check. */
public abstract class MenuRcyAdapter extends RecyclerView.Adapter<MenuRcyAdapter.ViewHolder> {
    private List<PjMenu> data = new ArrayList<>();
    private Context context;
    /**
     * Position of the picked category. It is 0 at start, so the first category is green before any
     * tap.
     */
    private int checked;

    public MenuRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_name.setText(data.get(position).getName());
        holder.tv_name.setTextColor(context.getResources().getColor(position == checked ? R.color.main_green : R.color.font_555));
        holder.itemView.setOnClickListener(v -> {
            // getAdapterPosition gives the holder's position at tap time, which stays right if
            // items moved after binding, unlike the bound position.
            checked = holder.getAdapterPosition();
            // Redraws every row so the previous pick turns back to the plain color.
            notifyDataSetChanged();
            // The int position widens to the long parameter of check.
            check(checked);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public PjMenu getItem(int position) {
        return data.get(position);
    }

    /**
     * Appends without clearing and leaves checked as it is.
     */
    public void addData(List<PjMenu> mData) {
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public abstract void check(long position_1);

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
