/*
 * Supplies one row type for a delegate-based RecyclerView: positions holding a HealthClass get a
 * card with a vertical nested list and a more link. The delegate owns a single
 * HealthClassRcyAdapter, created in the constructor, and every bound card shows that same adapter,
 * so setData updates whatever card is on screen without rebinding. Tapping more opens
 * HealthClassActivity with ilive set to 0.
 */
package com.health.wxapp.online.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.R;
import com.health.wxapp.online.adapter.HealthClassRcyAdapter;
import com.health.wxapp.online.aty.HealthClassActivity;
import com.health.wxapp.online.bean.HealthClass;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

public class HealthClassDelegate extends AdapterDelegate<IData> {
    public HealthClassRcyAdapter adapter;
    private List<HealthClass> list = new ArrayList<>();
    private Context context;
    private View view;

    public HealthClassDelegate(Context activity) {
        this.context = activity;
        adapter = new HealthClassRcyAdapter(activity);
    }

    @Override
    protected boolean isForViewType(List<IData> items, int position) {
        return items.get(position) instanceof HealthClass;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The last inflated row is kept in view; attachToRoot is false because RecyclerView
        // attaches the row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxonline_item_health_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<IData> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder holder1 = (ViewHolder) holder;
        // Rebinding only reattaches the shared adapter; position and items are not read, since the
        // card's content comes from setData.
        holder1.recyclerView.setAdapter(adapter);
        //设置监听
        holder1.tv_more.setOnClickListener(v -> {
            Intent intent = new Intent(context, HealthClassActivity.class);
            intent.putExtra("ilive",0);
            context.startActivity(intent);
        });

    }
    /**
     * The local copy is only replaced by a non-empty batch, while the nested adapter receives
     * beans exactly as passed, empty or not.
     */
    public void setData(List<HealthClass> beans ) {
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        }
            adapter.setData(beans);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TextView tv_more;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            tv_more = itemView.findViewById(R.id.tv_more);
            // Each holder builds its own layout manager because one LayoutManager cannot be
            // attached to more than one RecyclerView.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

        }
    }
}
