package com.health.zc.nim.action;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/** 健康宣教: sends the patient one of the doctor's education articles, chosen on the doctor side. */
public class PropagandaEduAction extends BaseAction {
    public PropagandaEduAction(String doctorId, long memberId, long serviceId) {
        super(R.drawable.nim_action_edu, "健康宣教");
    }

    @Override
    public void onClick() {
        ToastUtils.showShortToast("选择宣教文章在医生端进行，本应用未包含");
    }
}
