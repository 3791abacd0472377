/*
 * Renders the selected-experts section: a vertical list of doctors and a "more" button that opens
 * ExpertDoctorActivity. The list is driven by one DoctorRcyAdapter, created with the delegate and
 * attached on every bind. Doctor data flows in through setData, which keeps its own copy and hands
 * it to the shared adapter. Data loaded before the row is inflated therefore still appears once
 * the row binds.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.DoctorRcyAdapter;
import com.health.wxapp.home.aty.ExpertDoctorActivity;
import com.health.wxapp.home.bean.DoctorBean;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 严选专家
 */
public class DoctorDelegate extends AdapterDelegate<IData> {

    /**
     * Last non-empty doctor list; kept when setData receives null or empty input.
     */
    private List<DoctorBean> list = new ArrayList<>();
    private View view;
    private Context context;
    public DoctorRcyAdapter adapter;

    public DoctorDelegate(Context activity) {
        this.context = activity;

        adapter = new DoctorRcyAdapter(activity);
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof DoctorBean;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_doctor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The same adapter is attached on each bind, so doctors set earlier remain visible.
        viewHolder.recyclerView.setAdapter(adapter);

        viewHolder.iv_more.setOnClickListener(v -> {
            context.startActivity(new Intent(context, ExpertDoctorActivity.class));
        });

    }

    /**
     * 设置数据
     */
    public void setData(List<DoctorBean> beans) {
        // Null or empty input leaves the previous doctors in place and sends them again. For
        // example, setData with three doctors followed by setData(null) still passes those three.
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        }
        // The adapter always receives this delegate's own list object, never the caller's.
        adapter.setData(list);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private ImageView iv_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            iv_more = itemView.findViewById(R.id.iv_more);

            // Configured in the holder constructor, so this happens once per inflated row.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            // 设置 RecyclerView 布局管理器为垂直滚动的线性布局
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
        }
    }

}
