/*
 * The 住院 list's adapter, built as OutPdAdapter: one delegate per row kind (record, tabs 院前 院中
 * 院后, and the three sections). The caller implements setPos, which receives the id of a tab
 * checked in the list's tab row.
 */
package com.health.wxapp.hos.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.hos.delegate.YuanHouDelegate;
import com.health.wxapp.hos.delegate.YuanQianDelegate;
import com.health.wxapp.hos.delegate.YuanZhongDelegate;
import com.health.wxapp.opd.delegate.OutPdRecordDelegate;
import com.health.wxapp.opd.delegate.TabDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegatesManager;

import java.util.List;

/**
 * The five delegates are written against IData and cast unchecked to AdapterDelegate<T>, so the
 * compiler does not tie T to the items they accept.
 */
public abstract class HosAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private AdapterDelegatesManager<T> adapterDelegatesManager;
    private List<T> mDataSource;

    public HosAdapter(Context context, List<T> dataSource) {
        mContext = context;
        mDataSource = dataSource;
        adapterDelegatesManager = new AdapterDelegatesManager<>();
        // The tab delegate is an anonymous subclass whose ScrollClick forwards the tab id to this
        // adapter's abstract setPos. That way the concrete adapter, not the delegate, decides what
        // a tab tap does.
        adapterDelegatesManager
                .addDelegate((AdapterDelegate<T>) new OutPdRecordDelegate(mContext))
                .addDelegate((AdapterDelegate<T>) new TabDelegate(mContext, "院前", "院中", "院后") {
                    @Override
                    public void ScrollClick(int id) {
                        setPos(id);
                    }
                })
                .addDelegate((AdapterDelegate<T>) new YuanQianDelegate(mContext))
                .addDelegate((AdapterDelegate<T>) new YuanZhongDelegate(mContext))
                .addDelegate((AdapterDelegate<T>) new YuanHouDelegate(mContext));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return adapterDelegatesManager.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        // Binding and view-type lookup both pass the same mDataSource to the manager. That is the
        // caller's list reference, kept without copying, so changes the caller makes to it show up
        // here after the adapter is notified.
        adapterDelegatesManager.onBindViewHolder(mDataSource, pos, viewHolder);
    }

    @Override
    public int getItemCount() {
        // A null data source gives an empty list instead of a NullPointerException.
        return mDataSource != null ? mDataSource.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return adapterDelegatesManager.getItemViewType(mDataSource, position);
    }

    public abstract void setPos(int pos);

    /** sets the list's tab row back (position 1) */
    public void refreshTabStatus() {
        // Takes the view type of position 1 and casts that type's delegate to TabDelegate, so the
        // tab row is expected at index 1, after the record row at 0. If another kind of item sits
        // there, the cast throws ClassCastException. The null check covers the manager finding no
        // delegate for that type.
        TabDelegate delegateForViewType = (TabDelegate) adapterDelegatesManager.getDelegateForViewType(getItemViewType(1));
        if (delegateForViewType != null) {
            delegateForViewType.resetTabs();
        }
    }
}
