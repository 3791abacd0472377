package com.health.zc.nim.action;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/** 病历: a doctor-side screen, not part of this app. */
public class MedicalCaseAction extends BaseAction {
    public MedicalCaseAction() {
        super(R.drawable.nim_action_case, "病历");
    }

    @Override
    public void onClick() {
        ToastUtils.showShortToast("写病历在医生端进行，本应用未包含");
    }
}
