/*
 * The indicator calls onSelected and onDeselected as pages change; each one lets the parent apply
 * its colour first and then sets the scale.
 */
package com.health.zc.commonlibrary.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/** A tab title that is drawn at full size while selected and smaller otherwise. */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    /**
     * Deselected titles are drawn at 85% of their size in both directions.
     */
    private static final float MIN_SCALE = 0.85f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScaleX(MIN_SCALE);
        setScaleY(MIN_SCALE);
    }
}
