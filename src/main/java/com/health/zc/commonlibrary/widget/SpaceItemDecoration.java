/*
 * RecyclerView asks for each cell's offsets; they are worked out from the cell's adapter position
 * alone, with the column taken as the position modulo spanCount, so every cell is assumed to take
 * one span.
 */
package com.health.zc.commonlibrary.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Equal gaps of spacing pixels between the cells of a grid of spanCount columns (none at its edges). */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;

    public SpaceItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and spacing 30, the left and right offsets are 0 and 20, 10 and 10, and
        // 20 and 0. Every cell gives up 20 in total, and each gap between cells adds up to 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // The first row gets no gap above it, and every later row gets spacing above it.
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
