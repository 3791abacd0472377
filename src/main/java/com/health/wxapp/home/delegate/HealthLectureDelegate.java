/*
 * Renders the health-lecture section: a vertical list and a "more" link that opens
 * HealthLectureActivity. The list is filled by one HealthLectureRcyAdapter, made in the
 * constructor and attached on every bind. Lecture data arrives through setData, which forwards it
 * to the shared adapter, so it reaches the list whether the row binds before or after the data
 * arrives.
 */
package com.health.wxapp.home.delegate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.adapter.HealthLectureRcyAdapter;
import com.health.wxapp.home.aty.HealthLectureActivity;
import com.health.wxapp.home.bean.HealthLecture;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 健康讲座
 */
public class HealthLectureDelegate extends AdapterDelegate<IData> {

    /**
     * Copy of the last non-empty lecture list.
     */
    private List<HealthLecture> list = new ArrayList<>();
    private View view;
    private Context context;
    public HealthLectureRcyAdapter adapter;

    public HealthLectureDelegate(Context activity) {
        this.context = activity;

        adapter = new HealthLectureRcyAdapter(activity);
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof HealthLecture;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_health_lecture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The same adapter is attached on every bind, so lectures set earlier stay loaded.
        viewHolder.recyclerView.setAdapter(adapter);

        viewHolder.tv_more.setOnClickListener(v -> {
            context.startActivity(new Intent(context, HealthLectureActivity.class));
        });

    }

    /**
     * 设置数据
     */
    public void setData(List<HealthLecture> beans) {
        // The copy into list skips null or empty input, but the adapter receives beans exactly as
        // passed, including null or empty. The copy therefore does not feed the display.
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        }
        adapter.setData(beans);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recyclerView;
        private TextView tv_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            tv_more = itemView.findViewById(R.id.tv_more);

            // A vertical linear layout, configured once per inflated row.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
        }
    }


}
