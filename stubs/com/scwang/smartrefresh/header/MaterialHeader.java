/*
 * Stand-in for SmartRefreshLayout 1.x's MaterialHeader (header artifact not served by Maven
 * Central): a spinning progress circle shown above the content while a refresh runs.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialHeader extends FrameLayout {

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** This header draws no wave behind its circle, so the flag changes nothing. */
    public MaterialHeader setShowBezierWave(boolean show) {
        return this;
    }
}
