/*
 * bindData shows the first line at once, without animation. startSwitch then schedules the
 * runnable, which moves to the next line with the switcher's animations and reposts itself every
 * period ms. Detaching from the window removes the runnable, and attaching again restarts it when
 * a period was set, so the ticker pauses while off screen.
 */
package com.health.zc.commonlibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A one-line notice ticker: shows the bound lines one after another, every period ms. */
public class CustomTextSwitcher extends TextSwitcher {

    private List<String> data = new ArrayList<>();
    private int currentIndex;
    private long period;
    /**
     * The runnable reposts itself even when there are fewer than two lines, so it keeps running
     * until it is removed.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) {
                currentIndex++;
                setText(data.get(currentIndex % data.size()));
            }
            postDelayed(this, period);
        }
    };

    public CustomTextSwitcher(Context context) {
        this(context, null);
    }

    public CustomTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory makes the two TextViews that the switcher alternates between: one line, cut
        // with an ellipsis, dark grey text.
        setFactory(() -> {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(0xFF333333);
            return textView;
        });
    }

    public CustomTextSwitcher setInAnimation(int animationResId) {
        setInAnimation(getContext(), animationResId);
        return this;
    }

    public CustomTextSwitcher setOutAnimation(int animationResId) {
        setOutAnimation(getContext(), animationResId);
        return this;
    }

    /** Shows the first line at once. */
    public CustomTextSwitcher bindData(List<String> data) {
        this.data = data;
        currentIndex = 0;
        // setCurrentText changes the line without running the in and out animations.
        setCurrentText(data.isEmpty() ? "" : data.get(0));
        return this;
    }

    public void startSwitch(long period) {
        this.period = period;
        // Removing the callback first means repeated calls never leave two chains of posts
        // running.
        removeCallbacks(next);
        postDelayed(next, period);
    }

    /** Index of the line shown, counted on past the list's end (callers take it modulo the size). */
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A period of 0 means startSwitch was never called, so attaching does not start the
        // ticker.
        if (period > 0) startSwitch(period);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
