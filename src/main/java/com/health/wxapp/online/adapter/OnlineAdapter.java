/*
 * Multi-type adapter that passes view creation, binding and type lookup to an
 * AdapterDelegatesManager holding a service, a lecture and a health-class delegate. The refresh
 * methods reach those delegates through the view type at a fixed position. They therefore rely on
 * the data source holding the service, lecture and health-class items at positions 0, 1 and 2.
 */
package com.health.wxapp.online.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.health.wxapp.online.bean.HealthClass;
import com.health.wxapp.online.bean.Lecture;
import com.health.wxapp.online.delegate.HealthClassDelegate;
import com.health.wxapp.online.delegate.LectureDelegate;
import com.health.wxapp.online.delegate.ServiceDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegate;
import com.health.zc.commonlibrary.delegate.AdapterDelegatesManager;

import java.util.List;

public class OnlineAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<T> mDataSource;
    private AdapterDelegatesManager<T> adapterDelegatesManager;

    public OnlineAdapter(Context context, List<T> dataSource) {
        this.mContext = context;
        mDataSource = dataSource;
        adapterDelegatesManager = new AdapterDelegatesManager<>();
        // Unchecked casts let the three concrete delegates be registered for the generic item type
        // T.
        adapterDelegatesManager.addDelegate((AdapterDelegate<T>) new ServiceDelegate(mContext))
                .addDelegate((AdapterDelegate<T>) new LectureDelegate(mContext))
                .addDelegate((AdapterDelegate<T>) new HealthClassDelegate(mContext));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapterDelegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        adapterDelegatesManager.onBindViewHolder(mDataSource, position, holder);
    }

    @Override
    public int getItemCount() {
        // A null data source counts as empty.
        if (mDataSource == null || mDataSource.size() <= 0) {
            return 0;
        }
        return mDataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        return adapterDelegatesManager.getItemViewType(mDataSource, position);
    }

    public void refreshRedDot(int s) {
        // The view type of position 0 picks the delegate, which is cast to ServiceDelegate. The
        // null check only skips the call when no delegate is registered for that type.
        ServiceDelegate d = (ServiceDelegate) adapterDelegatesManager.getDelegateForViewType(getItemViewType(0));
        if (d != null)
            d.refRedDot(s);
    }

    public void refreshLecture(List<Lecture> list) {
        // Position 1 picks the delegate, cast to LectureDelegate, and the new list is handed to it
        // directly.
        LectureDelegate d = (LectureDelegate) adapterDelegatesManager.getDelegateForViewType(getItemViewType(1));
        if (d != null)
            d.setData(list);
    }

    public void refreshHealthClass(List<HealthClass> list) {
        // Position 2 picks the delegate, cast to HealthClassDelegate, in the same way.
        HealthClassDelegate d = (HealthClassDelegate) adapterDelegatesManager.getDelegateForViewType(getItemViewType(2));
        if (d != null)
            d.setData(list);
    }


}
