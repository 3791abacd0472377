/*
 * Supplies the lecture row for a delegate-based RecyclerView: positions holding a Lecture get a
 * card with a horizontally scrolling nested list and a more link. One LectureRcyAdapter, built in
 * the constructor, backs every card, and setData feeds it from the delegate's own list. Tapping
 * more opens HealthClassActivity with ilive set to 1, the lecture type, where the health class
 * card passes 0.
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
import com.health.wxapp.online.adapter.LectureRcyAdapter;
import com.health.wxapp.online.aty.HealthClassActivity;
import com.health.wxapp.online.bean.Lecture;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.List;

public class LectureDelegate extends AdapterDelegate<IData> {
    public LectureRcyAdapter adapter;
    private List<Lecture> list = new ArrayList<>();
    private Context context;

    public LectureDelegate(Context activity) {
        this.context = activity;
        adapter = new LectureRcyAdapter(activity);
    }

    @Override
    protected boolean isForViewType(List<IData> items, int position) {
        return items.get(position) instanceof Lecture;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The view field, declared further down, keeps the most recently inflated row.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxonline_item_lecture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(List<IData> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder holder1 = (ViewHolder) holder;
        // Only the shared adapter is attached here; which lectures appear is decided by setData,
        // not by the bound position.
        holder1.recyclerView.setAdapter(adapter);
        //设置监听
        holder1.tv_more.setOnClickListener(v -> {
            Intent intent = new Intent(context, HealthClassActivity.class);
            intent.putExtra("ilive",1);//讲座类型
            context.startActivity(intent);
        });

    }


    /**
     * A null or empty batch leaves list untouched, so the adapter is handed the previous lectures
     * again; for example 3 lectures followed by an empty list still shows those 3.
     */
    public void setData(List<Lecture> beans ) {
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        }
        adapter.setData(list);
    }




    private View view;

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private  TextView tv_more;

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            tv_more = itemView.findViewById(R.id.tv_more);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // Horizontal orientation makes the lectures scroll sideways inside the outer vertical
            // list.
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);



        }
    }
}
