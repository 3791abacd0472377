package com.health.zc.nim.action;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/** 开处方: a doctor-side screen, not part of this app. */
public class DrugAction extends BaseAction {
    public DrugAction() {
        super(R.drawable.nim_action_drug, "开处方");
    }

    @Override
    public void onClick() {
        ToastUtils.showShortToast("开处方在医生端进行，本应用未包含");
    }
}
