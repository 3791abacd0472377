/*
 * A section row of 门诊 and 住院: a card titled with its stage (诊前, 院后, ...) whose entries open
 * the app's screens for that stage. Subclasses name the stage, say which bean is theirs and add
 * their entries.
 */
package com.health.wxapp.opd.delegate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.opd.R;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class StageDelegate extends AdapterDelegate<IData> {
    protected Context context;
    private String stage;
    private Map<String, Runnable> entries = new LinkedHashMap<>();

    protected StageDelegate(Context context, String stage) {
        this.context = context;
        this.stage = stage;
    }

    /** an entry of the card: its title and what tapping it opens */
    protected void entry(String title, Runnable open) {
        entries.put(title, open);
    }

    /** the hospital picker, which goes on to the screen of the given type once a hospital is picked */
    protected void pickHospital(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        ARouterUtils.navigation("/wxhome/HomeHosActivity", bundle);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opd_item_stage, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((TextView) holder.itemView.findViewById(R.id.tv_stage)).setText(stage);
        LinearLayout ll_entry = holder.itemView.findViewById(R.id.ll_entry);
        ll_entry.removeAllViews();
        for (Map.Entry<String, Runnable> entry : entries.entrySet()) {
            TextView tv_entry = (TextView) LayoutInflater.from(context).inflate(R.layout.opd_item_stage_entry, ll_entry, false);
            tv_entry.setText(entry.getKey());
            tv_entry.setOnClickListener(v -> entry.getValue().run());
            ll_entry.addView(tv_entry);
        }
    }
}
