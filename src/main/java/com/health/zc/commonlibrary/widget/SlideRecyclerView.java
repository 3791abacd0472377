package com.health.zc.commonlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose rows slide sideways: a row's root lays out its content at full width and
 * its menu (the root's last child, e.g. a delete button) past the right edge. Dragging a row left
 * scrolls the menu in; released past half the menu's width it stays open, else it closes. Touching
 * another row closes the open one.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int touchSlop;
    private ViewGroup touchedItem, openItem;
    private float downX, downY, lastX;
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = e.getX();
            downY = e.getY();
            sliding = false;
            View child = findChildViewUnder(e.getX(), e.getY());
            touchedItem = child instanceof ViewGroup ? (ViewGroup) child : null;
            if (openItem != null && openItem != touchedItem) {
                openItem.scrollTo(0, 0);
                openItem = null;
            }
        } else if (startsSlide(e)) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /** A move mostly sideways, past the touch slop, on a row starts a slide. */
    private boolean startsSlide(MotionEvent e) {
        float dx = e.getX() - downX;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && touchedItem != null
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
            sliding = true;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // rows that take no touches leave the whole gesture here, unintercepted
        if (!sliding && !startsSlide(e)) return super.onTouchEvent(e);
        int menuWidth = touchedItem.getChildCount() > 1 ? touchedItem.getChildAt(touchedItem.getChildCount() - 1).getWidth() : 0;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int x = touchedItem.getScrollX() + (int) (lastX - e.getX());
            touchedItem.scrollTo(Math.max(0, Math.min(x, menuWidth)), 0);
            lastX = e.getX();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            boolean open = menuWidth > 0 && touchedItem.getScrollX() > menuWidth / 2;
            touchedItem.scrollTo(open ? menuWidth : 0, 0);
            openItem = open ? touchedItem : null;
            sliding = false;
        }
        return true;
    }
}
