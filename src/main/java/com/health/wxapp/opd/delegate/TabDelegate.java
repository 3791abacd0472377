/*
 * The tab row of the list: three radio tabs, one per section (诊前 诊中 诊后 unless other titles are
 * given). Checking one hands its id to ScrollClick; resetTabs sets the tabs back to none checked,
 * reporting nothing, so a tab can be tapped again once the list is back at its top.
 */
package com.health.wxapp.opd.delegate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.opd.R;
import com.health.wxapp.opd.bean.TabBean;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.IData;

import java.util.List;

public abstract class TabDelegate extends AdapterDelegate<IData> {
    private String[] titles;
    private RadioGroup rg_tab;
    private final RadioGroup.OnCheckedChangeListener listener = (group, checkedId) -> {
        if (checkedId != View.NO_ID) ScrollClick(checkedId);
    };

    public TabDelegate(Context context) {
        this(context, "诊前", "诊中", "诊后");
    }

    public TabDelegate(Context context, String... titles) {
        this.titles = titles;
    }

    @Override
    protected boolean isForViewType(@NonNull List<IData> items, int position) {
        return items.get(position) instanceof TabBean;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opd_item_tab, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindViewHolder(@NonNull List<IData> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        rg_tab = holder.itemView.findViewById(R.id.rg_tab);
        int[] ids = {R.id.rb_0, R.id.rb_1, R.id.rb_2};
        for (int i = 0; i < ids.length; i++) {
            ((RadioButton) holder.itemView.findViewById(ids[i])).setText(titles[i]);
        }
        rg_tab.setOnCheckedChangeListener(listener);
    }

    /** receives the id of the checked tab: rb_0, rb_1 or rb_2 */
    public abstract void ScrollClick(int id);

    public void resetTabs() {
        if (rg_tab == null) return;
        rg_tab.setOnCheckedChangeListener(null);
        rg_tab.clearCheck();
        rg_tab.setOnCheckedChangeListener(listener);
    }
}
