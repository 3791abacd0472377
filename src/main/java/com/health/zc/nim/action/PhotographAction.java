package com.health.zc.nim.action;

import android.os.Bundle;

import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 拍照: takes one photo to send through UIKit's picker with its camera
 * (not rebuilt: the router says so).
 */
public class PhotographAction extends BaseAction {
    public static final int TAKE_PHOTO = 0x12;

    public PhotographAction(String doctorId, long memberId, long serviceId, int rose) {
        super(R.drawable.nim_action_photograph, "拍照");
    }

    @Override
    public void onClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("selectMax", 1);
        bundle.putBoolean("showCamera", true);
        bundle.putBoolean("multiSelect", false);
        ARouterUtils.navigation("/uiKit/ImageGridActivity", bundle, getActivity(), TAKE_PHOTO);
    }
}
