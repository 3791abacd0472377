/*
 * Stand-in for NIM UIKit's input-panel action (an IM kit, not rebuilt): an icon and a title that
 * the input panel lists; a tap runs onClick with the panel's container at hand.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;

import com.netease.nim.uikit.business.session.module.Container;

public abstract class BaseAction {
    private final int iconResId;
    private final String title;
    private Container container;

    protected BaseAction(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public abstract void onClick();
}
