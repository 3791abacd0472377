/*
 * Stand-in for MagicIndicator's CommonNavigator (library not served by Maven Central): a
 * horizontally scrolling strip of the adapter's title views with its indicator drawn over them.
 * The selected title is marked and scrolled to the pivot; title clicks are the app's own code.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its strip in onAttachToMagicIndicator: it rebuilds the scroll view, the title row and the
 * indicator from the adapter, then reselects the remembered page. onPageSelected recolours every
 * title and recentres the strip. Each layout pass hands the indicator the titles' current bounds.
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private float scrollPivotX = 0.5f;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (titleContainer != null) onAttachToMagicIndicator();
    }

    /** Where the selected title is scrolled to, as a share of the strip's width. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** Builds the strip from the adapter; called by MagicIndicator.setNavigator. */
    public void onAttachToMagicIndicator() {
        removeAllViews();
        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        FrameLayout inner = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        inner.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(context, i);
            titleContainer.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter == null ? null : adapter.getIndicator(context);
        if (indicator instanceof View) {
            inner.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        scrollView.addView(inner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(selected);
    }

    public void onPageScrolled(int position, float positionOffset) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset);
    }

    public void onPageSelected(int position) {
        selected = position;
        if (titleContainer == null) return;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                // Titles change only when a page is selected, through onSelected and onDeselected.
                // The library's navigator also sends onEnter and onLeave with the scroll fraction
                // while the pager moves.
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        onPageScrolled(position, 0f);
        scrollToSelected();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            bounds.add(new Rect(title.getLeft(), title.getTop(), title.getRight(), title.getBottom()));
        }
        if (indicator != null) indicator.onPositionDataProvide(bounds);
        scrollToSelected();
    }

    private void scrollToSelected() {
        if (selected < 0 || selected >= titleContainer.getChildCount()) return;
        View title = titleContainer.getChildAt(selected);
        int centre = (title.getLeft() + title.getRight()) / 2;
        scrollView.smoothScrollTo(centre - (int) (getWidth() * scrollPivotX), 0);
    }
}
