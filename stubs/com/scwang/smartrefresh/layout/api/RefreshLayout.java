/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (the library is not served by
 * Maven Central): the calls that screens make on a refresh layout, or on the one handed to their
 * listeners.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setRefreshHeader(View header);

    void setOnRefreshListener(OnRefreshListener listener);

    /** Ends a refresh: hides the header. */
    void finishRefresh();

    /** Ends a load-more: hides the footer. */
    void finishLoadMore();
}
