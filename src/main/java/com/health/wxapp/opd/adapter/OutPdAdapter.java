/*
 * RecyclerView adapter that hands every per-position decision to an AdapterDelegatesManager
 * holding five delegates, one for each kind of item in the list it is given. The caller owns the
 * data list and must implement setPos, which receives tab clicks from the embedded TabDelegate.
 * refreshTabStatus reaches back into that same delegate by looking it up through the view type of
 * position 1.
 */
package com.health.wxapp.opd.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.opd.delegate.OutPdRecordDelegate;
import com.health.wxapp.opd.delegate.TabDelegate;
import com.health.wxapp.opd.delegate.ZhenHouDelegate;
import com.health.wxapp.opd.delegate.ZhenQianDelegate;
import com.health.wxapp.opd.delegate.ZhenZhongDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegatesManager;

import java.util.List;

public abstract class OutPdAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private AdapterDelegatesManager<T> adapterDelegatesManager;
	private List<T> mDataSource; // 数据源

	public OutPdAdapter(Context context, List<T> dataSource) {
		mContext = context;
		mDataSource = dataSource;
		adapterDelegatesManager = new AdapterDelegatesManager<>();
		// Each delegate is cast unchecked to AdapterDelegate<T> so the mixed item types can share
		// one manager.
		adapterDelegatesManager
				.addDelegate((AdapterDelegate<T>) new OutPdRecordDelegate(mContext))
				.addDelegate((AdapterDelegate<T>) new TabDelegate(mContext) {
					@Override
					public void ScrollClick(int id) {
						setPos(id);
					}
				})
				.addDelegate((AdapterDelegate<T>) new ZhenQianDelegate(mContext))
				.addDelegate((AdapterDelegate<T>) new ZhenZhongDelegate(mContext))
				.addDelegate((AdapterDelegate<T>) new ZhenHouDelegate(mContext))
				;
	}


	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
		// RecyclerView passes the view type from getItemViewType in this int, despite its name.
		return adapterDelegatesManager.onCreateViewHolder(viewGroup, pos);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
		adapterDelegatesManager.onBindViewHolder(mDataSource, pos, viewHolder);
	}

	@Override
	public int getItemCount() {
		// A null or empty list gives zero items.
		return mDataSource != null && mDataSource.size() > 0 ? mDataSource.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return adapterDelegatesManager.getItemViewType(mDataSource, position);
	}


    public abstract void setPos(int position);

	public void refreshTabStatus() {
		// Position 1 must hold the item handled by TabDelegate; otherwise this cast throws
		// ClassCastException.
		TabDelegate delegateForViewType = (TabDelegate)
				adapterDelegatesManager.getDelegateForViewType(getItemViewType(1));
		if (delegateForViewType != null) {
			delegateForViewType.resetTabs();
		}
	}
}
