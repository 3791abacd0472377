package com.health.zc.nim.action;

import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.nim.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/** 语音通话 / 视频通话 with the patient: the call service is not part of this app. */
public class AVChatAction extends BaseAction {
    public AVChatAction(int inquiryType, AVChatType avChatType, String doctorId, long memberId, long serviceId, int serviceType) {
        super(avChatType == AVChatType.AUDIO ? R.drawable.nim_action_audio : R.drawable.nim_action_video,
                avChatType == AVChatType.AUDIO ? "语音通话" : "视频通话");
    }

    @Override
    public void onClick() {
        ToastUtils.showShortToast(getTitle() + "需要音视频通话服务，本应用未包含");
    }
}
