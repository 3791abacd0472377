/*
 * Builder only collects settings; build(context) passes it to the constructor, which inflates the
 * layout, creates the PopupWindow and calls the listener at once, so the caller fills the views
 * before anything is shown. showAsBottom dims the Activity's window when asked to, then shows the
 * popup, and the dismiss listener set in the constructor puts the window's alpha back to 1. The
 * window is dimmed and restored only when the context given to build is an Activity.
 */
package com.health.zc.commonlibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made by a builder: the layout is inflated in build, which hands it to the
 * ViewClickListener with the layout id so the caller can fill it. With the background dark, the
 * Activity's window takes the given alpha while the popup shows.
 */
public class CommonPopWindow {

    /**
     * Called once, inside build, before the popup first shows; it gets the popup so its click
     * handlers can dismiss it.
     */
    public interface ViewClickListener {
        void getChildView(PopupWindow mPopupWindow, View view, int mLayoutResId);
    }

    private final PopupWindow mPopupWindow;
    private final Builder mBuilder;
    private final Context mContext;

    private CommonPopWindow(Context context, Builder builder) {
        mContext = context;
        mBuilder = builder;
        // With no parent the XML root's layout_ sizes are not applied, so the popup's size comes
        // from the Builder's width and height alone.
        View view = LayoutInflater.from(context).inflate(builder.layoutResId, null);
        // The last argument makes the popup focusable, so it takes the keys and touches meant for
        // the window beneath while it is open.
        mPopupWindow = new PopupWindow(view, builder.width, builder.height, true);
        mPopupWindow.setOutsideTouchable(true);
        // 0 is the Builder's default and means no style was set, so the PopupWindow keeps its own
        // animation.
        if (builder.animationStyle != 0) mPopupWindow.setAnimationStyle(builder.animationStyle);
        if (builder.background != null) mPopupWindow.setBackgroundDrawable(builder.background);
        // Every dismissal, whether by an outside touch or from code, resets the alpha to 1,
        // including when the background was never dimmed.
        mPopupWindow.setOnDismissListener(() -> setWindowAlpha(1f));
        if (builder.listener != null) builder.listener.getChildView(mPopupWindow, view, builder.layoutResId);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Shows the popup at the bottom of the anchor's window. */
    public void showAsBottom(View anchor) {
        // backgroundAlpha defaults to 1, so turning dark on without also setting an alpha changes
        // nothing on screen.
        if (mBuilder.backgroundDark) setWindowAlpha(mBuilder.backgroundAlpha);
        // With BOTTOM gravity and no offsets, the anchor only picks the window; the popup sits at
        // the bottom of that window, not next to the anchor.
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void setWindowAlpha(float alpha) {
        // For a context that is not an Activity, such as the application context, the alpha is
        // left alone.
        if (!(mContext instanceof Activity)) return;
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        /**
         * Must be set through setView before build; the default 0 names no layout.
         */
        private int layoutResId;
        private int animationStyle;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewClickListener listener;
        private boolean backgroundDark;
        private float backgroundAlpha = 1f;
        private Drawable background;

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnClickListener(ViewClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBackgroundDarkEnable(boolean backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder setBackgroundAlpha(float backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
            return this;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        /**
         * Each call inflates a new view and creates a new popup; pass the Activity so that dimming
         * works.
         */
        public CommonPopWindow build(Context context) {
            return new CommonPopWindow(context, this);
        }
    }
}
