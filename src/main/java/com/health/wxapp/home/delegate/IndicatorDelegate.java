/*
 * Renders a tab strip of five radio buttons and reports the checked button's id to a subclass
 * through ScrollClick, leaving what each tab does to the host. The class is abstract, so the host
 * screen must supply ScrollClick. The strip does not stay on the tapped tab: after reporting, it
 * clears its check without reporting again, so any tab can be tapped again.
 */
package com.health.wxapp.home.delegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.home.R;
import com.health.wxapp.home.bean.IndicatorTab;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IndicatorDelegate extends AdapterDelegate<IData> {
    private List<IndicatorTab> list = new ArrayList<>();
    private View view;
    private Context context;
    private static final String[] CHANNELS = new String[]{"严选专家", "特色科室", "交通指南", "医院简介", "健康资讯"};
    private List<String> mDataList = Arrays.asList(CHANNELS);

    public IndicatorDelegate(Context activity) {
        this.context = activity;
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof IndicatorTab;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wxhome_item_indicator, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, @SuppressLint("RecyclerView") int position, @NonNull final RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {

        final ViewHolder viewHolder = (ViewHolder) holder;

        // A tap calls ScrollClick with the tapped id once, then clears the check with the listener
        // off, so the reset reports nothing (reporting it would scroll the list away from the
        // tapped section). For example, tapping rb_4 yields ScrollClick(rb_4 id) only.
        viewHolder.rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ScrollClick(checkedId);
                group.setOnCheckedChangeListener(null);
                group.clearCheck();
                group.setOnCheckedChangeListener(this);
            }
        });

    }

    /**
     * Non-empty input replaces the list; null or empty input appends one default IndicatorTab.
     */
    public void setData(List<IndicatorTab> beans) {
        if (beans != null && beans.size() > 0) {
            list.clear();
            list.addAll(beans);
        } else {
            list.add(new IndicatorTab());
        }
    }

    /**
     * Receives the view id of the tapped RadioButton: one of rb_0 to rb_4.
     */
    public abstract void ScrollClick(int id);

    private class ViewHolder extends RecyclerView.ViewHolder {
        private RadioGroup rg_tab;
        private RadioButton rb_0, rb_1, rb_2, rb_3, rb_4;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rg_tab = itemView.findViewById(R.id.rg_tab);
            rb_0 = itemView.findViewById(R.id.rb_0);
            rb_1 = itemView.findViewById(R.id.rb_1);
            rb_2 = itemView.findViewById(R.id.rb_2);
            rb_3 = itemView.findViewById(R.id.rb_3);
            rb_4 = itemView.findViewById(R.id.rb_4);
        }
    }

}
