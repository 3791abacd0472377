package com.health.zc.commonlibrary.delegate;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** One row type of a multi-type RecyclerView list: which items it takes, and their view holders. */
public abstract class AdapterDelegate<T> {

    protected abstract boolean isForViewType(@NonNull List<T> items, int position);

    @NonNull
    protected abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull List<T> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);
}
