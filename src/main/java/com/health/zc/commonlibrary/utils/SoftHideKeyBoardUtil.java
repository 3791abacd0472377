package com.health.zc.commonlibrary.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * For screens drawn under the status bar, where the window is not resized for the soft keyboard:
 * while the keyboard is up, the screen's layout is cut to the part of the window left above it,
 * so the field being typed in stays in view.
 */
public class SoftHideKeyBoardUtil {

    private final View mChildOfContent;
    private int usableHeightPrevious;

    /** Call after setContentView. */
    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom;
        if (usableHeightNow == usableHeightPrevious) return;
        usableHeightPrevious = usableHeightNow;
        int fullHeight = mChildOfContent.getRootView().getHeight();
        int[] location = new int[2];
        mChildOfContent.getLocationInWindow(location);
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        // a quarter of the window hidden is taken for the keyboard, less for system bars
        lp.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
        mChildOfContent.requestLayout();
    }
}
