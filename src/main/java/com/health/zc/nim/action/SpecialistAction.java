package com.health.zc.nim.action;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/** 转诊专科: a doctor-side screen, not part of this app. */
public class SpecialistAction extends BaseAction {
    public SpecialistAction() {
        super(R.drawable.nim_action_specialist, "转诊专科");
    }

    @Override
    public void onClick() {
        ToastUtils.showShortToast("转诊专科在医生端进行，本应用未包含");
    }
}
