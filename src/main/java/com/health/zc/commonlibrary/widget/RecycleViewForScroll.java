/*
 * Lets a list sit inside a scrolling parent at the full height of its content, with the parent
 * doing all the scrolling.
 */
package com.health.zc.commonlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView inside a scrolling page: it takes the full height of its rows. */
public class RecycleViewForScroll extends RecyclerView {

    public RecycleViewForScroll(Context context) {
        this(context, null);
    }

    public RecycleViewForScroll(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The incoming height spec is replaced by an AT_MOST bound far above any screen, so the
        // list measures itself to the height of all its rows.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
