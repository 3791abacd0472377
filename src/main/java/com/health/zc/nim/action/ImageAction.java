package com.health.zc.nim.action;

import android.os.Bundle;

import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 图片: picks images to send through UIKit's picker (not rebuilt: the router says so); the ids
 * are those an image message would carry.
 */
public class ImageAction extends BaseAction {
    public static final int PICK_IMAGE = 0x11;

    public ImageAction(String doctorId, long memberId, long serviceId, int rose) {
        super(R.drawable.nim_action_image, "图片");
    }

    @Override
    public void onClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("selectMax", 9);
        bundle.putBoolean("showCamera", false);
        bundle.putBoolean("multiSelect", true);
        ARouterUtils.navigation("/uiKit/ImageGridActivity", bundle, getActivity(), PICK_IMAGE);
    }
}
