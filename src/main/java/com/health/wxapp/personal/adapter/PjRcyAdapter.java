/*
 * Lists the Project rows of one category with name, a "¥ " price and a checkbox. The checkbox
 * state comes from the ticked set, not from the view. A tap adds or removes that project in the
 * set, redraws every row, and then calls the subclass's check. setData swaps the rows but leaves
 * the set unchanged.
 */
package com.health.wxapp.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Project;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The add-on projects of one category with their prices: a tap ticks or unticks one and hands it to check. */
public abstract class PjRcyAdapter extends RecyclerView.Adapter<PjRcyAdapter.ViewHolder> {
    private List<Project> data = new ArrayList<>();
    /**
     * Project as shown defines no equals or hashCode, so this set matches by object identity.
     * After setData supplies new objects, earlier ticks no longer match any row.
     */
    private Set<Project> ticked = new HashSet<>();
    private Context context;

    public PjRcyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.wxpersonal_pj_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Project project = data.get(position);
        holder.tv_name.setText(project.getName());
        holder.tv_price.setText("¥ " + project.getPrice());
        // The checked state is set on every bind because holders are recycled. Without this line,
        // a reused view would keep the tick of the row it showed before.
        holder.cb_check.setChecked(ticked.contains(project));
        holder.itemView.setOnClickListener(v -> {
            // remove returns false only when the project was absent, so the same line toggles both
            // ways: a ticked row is unticked, and an unticked row is added.
            if (!ticked.remove(project)) ticked.add(project);
            notifyDataSetChanged();
            // check runs after the set is updated, so the subclass already sees the new ticked
            // state.
            check(project);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to mData do not affect
     * the rows.
     */
    public void setData(List<Project> mData) {
        data.clear();
        data.addAll(mData);
        notifyDataSetChanged();
    }

    public abstract void check(Project item);

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name, tv_price;
        private CheckBox cb_check;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            cb_check = itemView.findViewById(R.id.cb_check);
        }
    }
}
