/*
 * Binds a medical card number to a family member. doBusiness reads the member id from the intent,
 * sets up the submit button and calls getMember. getMember's callback stores the member and
 * signals the handler to show name, gender, age, id card and phone. Submit needs a non-blank card
 * number, then addCard posts it with the member id and the hospital id from PrefUtils. On success
 * the handler shows a toast and closes the screen, and in both requests code 1 means success and
 * 401 starts a new login.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.home.bean.Members;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.TimeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class CardMangerActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_member, tv_idCard, tv_tel;
    private EditText et_CardNo;
    private Button btn_submit;
    /**
     * Set in getMember's callback and read by the handler only after getSuccess, so the view
     * update never sees it unset.
     */
    private Members member;
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int getSuccess = 3;
    /**
     * Stays zero when the intent has no extras, and getMember still runs with that value.
     */
    private long memberId;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_card_manger;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("就诊卡绑定");
        tv_member = $(R.id.tv_member);
        tv_idCard = $(R.id.tv_idCard);
        tv_tel = $(R.id.tv_tel);
        et_CardNo = $(R.id.et_CardNo);
        btn_submit = $(R.id.btn_submit);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            memberId = getIntent().getExtras().getLong("id");
        }
        btn_submit.setOnClickListener(v -> {
            if (TextUtils.isEmpty(et_CardNo.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请输入就诊卡号进行绑定");
            } else {
                addCard();
            }
        });
        // The lookup starts after the click listener is set, so submitting does not wait for the
        // member details and does not use member.
        getMember(memberId);
    }

    /**
     * Handles messages on the main thread. Fail is sent only by the member lookup, so its toast
     * refers to loading the member, not to binding the card.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Fail: {
                    ToastUtils.showShortToastSafe("查询就诊人信息失败");
                }
                break;
                case Success: {
                    ToastUtils.showShortToastSafe("绑定成功");
                    finish();
                }
                break;
                case getSuccess: {
                    // The header joins name, gender and age with " | ", and the age is worked out
                    // from the birth date by TimeUtils.
                    tv_member.setText(FormatUtils.checkEmpty(member.getName()) + " | " + AppUtils.getGender(member.getGender()) + " | " + TimeUtils.getAgeByBirth(member.getBirth()) + "岁");
                    // Only the results of idEncrypt and mobileEncrypt are displayed; the raw
                    // values stay in member.
                    tv_idCard.setText(FormatUtils.idEncrypt(member.getIdcard()));
                    tv_tel.setText(FormatUtils.mobileEncrypt(member.getTelephone()));
                }
                break;
            }
            return true;
        }
    });

    /**
     * Posts the encrypted body with the stored token. On code 1, "object" is read through
     * EncryptUtils.deObject before being mapped to Members. Any other code except 401, or any
     * exception, sends Fail, and onFinish closes the loading dialog on every outcome.
     */
    private void getMember(Long id) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", id);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberById).setBody(jsonObject);
        PostRequest<String> post = OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "addMember");
                    JsonObject resultJsonObj = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(resultJsonObj, "code").getAsInt();
                    if (code == 1) {
                        JsonObject j1 = EncryptUtils.deObject(resultJsonObj, "object");
                        member = GsonUtils.JsonObjectToBean(j1, Members.class);
                        handler.sendEmptyMessage(getSuccess);
                    } else if (code == 401) { //token失败
                        AppUtils.reLogin();
                    } else {
                        handler.sendEmptyMessage(Fail);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Fail);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }
        });
    }

    /**
     * Binds the card for the hospital id saved in preferences, not one chosen on this screen. No
     * loading dialog is shown; a server error message appears as a toast, and a parse exception is
     * printed and shown as a failure toast.
     */
    private void addCard() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("medicalCard", et_CardNo.getText().toString().trim());
        jsonObject.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject).setUri(NetConstants.addMemerCard);
        PostRequest<String> post = OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject resultJsonObj = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(resultJsonObj, "code").getAsInt();
                    if (code == 1) {
                        handler.sendEmptyMessage(Success);
                    } else if (code == 401) { //token失败
                        AppUtils.reLogin();
                    } else {
                        String msg = GsonUtils.getKeyValue(resultJsonObj, "message").getAsString();
                        ToastUtils.showShortToastSafe(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToastSafe("绑定失败");
                }
            }
        });
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }
}
