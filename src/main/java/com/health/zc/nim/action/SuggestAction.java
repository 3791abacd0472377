package com.health.zc.nim.action;

import android.os.Bundle;

import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

/** 问诊建议: opens the advice form for this consultation, as ending it without advice does. */
public class SuggestAction extends BaseAction {
    private final int serviceType;
    private final long serviceId;
    private final String memberName;
    private final int gender;
    private final int age;

    public SuggestAction(int serviceType, long serviceId, String memberName, int gender, int age) {
        super(R.drawable.nim_action_suggest, "问诊建议");
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.memberName = memberName;
        this.gender = gender;
        this.age = age;
    }

    @Override
    public void onClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("serviceType", serviceType);
        bundle.putLong("serviceId", serviceId);
        bundle.putString("memberName", memberName);
        bundle.putInt("gender", gender);
        bundle.putInt("age", age);
        ARouterUtils.navigation("/home/ConsultSuggestActivity", bundle);
    }
}
