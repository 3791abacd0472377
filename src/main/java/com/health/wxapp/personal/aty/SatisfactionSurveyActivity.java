/*
 * Shows and submits the hospital satisfaction questionnaire: ten single-choice questions plus a
 * free-text opinion. doBusiness first asks the server for an existing answer for the stored
 * hospital. If one exists, the handler restores the text and each group's selection; otherwise the
 * submit button is made visible. submit reads each RadioGroup back as a letter A to D, wraps the
 * answers and the endpoint path in a ComJsonBean and posts it encrypted, and a successful submit
 * hides the button again. Letters map to child positions 0 to 3 in each group, so
 * setRadioGroupCheck, getRgCheck and the layout's button order must agree.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Satisfaction;
import com.health.zc.commonlibrary.arouter.ARouterUtils;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class SatisfactionSurveyActivity extends BaseStatusAty {

    /**
     * Message codes for handler; Success is sent only after satisfaction has been assigned.
     */
    private static final int Success = 1;
    private static final int Fail = 2;

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_opinion;
    private RadioGroup rg_1;
    private RadioGroup rg_2;
    private RadioGroup rg_3;
    private RadioGroup rg_4;
    private RadioGroup rg_5;
    private RadioGroup rg_6;
    private RadioGroup rg_7;
    private RadioGroup rg_8;
    private RadioGroup rg_9;
    private RadioGroup rg_10;
    private Button btn_submit;

    private long surveyId;
    /**
     * Earlier answer shared between getInfo's callback and the handler; it stays null when the
     * server returns no "object".
     */
    private Satisfaction satisfaction;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_satisfaction_survey;
    }

    @Override
    protected void initView() {

        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("满意度问卷");
        et_opinion = $(R.id.et_opinion);
        rg_1 = $(R.id.rg_1);
        rg_2 = $(R.id.rg_2);
        rg_3 = $(R.id.rg_3);
        rg_4 = $(R.id.rg_4);
        rg_5 = $(R.id.rg_5);
        rg_6 = $(R.id.rg_6);
        rg_7 = $(R.id.rg_7);
        rg_8 = $(R.id.rg_8);
        rg_9 = $(R.id.rg_9);
        rg_10 = $(R.id.rg_10);
        btn_submit = $(R.id.btn_submit);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        getInfo();
        // The listener is always attached, but getInfo makes the button visible only when no
        // earlier answer exists, and a successful submit hides it.
        btn_submit.setOnClickListener(v -> {
            submit();
        });
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }

    /**
     * On Success, the saved opinion and all ten answers are written back into the form; a query
     * failure only shows a toast.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                et_opinion.setText(FormatUtils.checkEmpty(satisfaction.getOpinion()));
                setRadioGroupCheck(satisfaction.getSubject1(), rg_1);
                setRadioGroupCheck(satisfaction.getSubject2(), rg_2);
                setRadioGroupCheck(satisfaction.getSubject3(), rg_3);
                setRadioGroupCheck(satisfaction.getSubject4(), rg_4);
                setRadioGroupCheck(satisfaction.getSubject5(), rg_5);
                setRadioGroupCheck(satisfaction.getSubject6(), rg_6);
                setRadioGroupCheck(satisfaction.getSubject7(), rg_7);
                setRadioGroupCheck(satisfaction.getSubject8(), rg_8);
                setRadioGroupCheck(satisfaction.getSubject9(), rg_9);
                setRadioGroupCheck(satisfaction.getSubject10(), rg_10);
                break;
            case Fail:
                ToastUtils.showShortToastSafe("查询失败");
                break;
        }
        return true;
    });

    /**
     * Maps a letter to a child position; "C" checks the group's third child. An empty or null
     * answer, a null group or any letter outside A to D leaves the group unchanged.
     */
    private void setRadioGroupCheck(String an, RadioGroup rg) {
        if (TextUtils.isEmpty(an) || rg == null) return;
        switch (an) {
            case "A":
                rg.check(rg.getChildAt(0).getId());
                break;
            case "B":
                rg.check(rg.getChildAt(1).getId());
                break;
            case "C":
                rg.check(rg.getChildAt(2).getId());
                break;
            case "D":
                rg.check(rg.getChildAt(3).getId());
                break;
        }
    }

    /**
     * Reverse of setRadioGroupCheck: the checked button's position among the group's children
     * decides the letter, so a checked second child gives "B". Any position outside 0 to 3,
     * including the case where nothing is checked, returns null, and submit then sends that
     * subject as JSON null.
     */
    private String getRgCheck(RadioGroup rg) {
        int index = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
        switch (index) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
        }
        return null;
    }

    /**
     * Looks up an existing type-1 answer for the stored hospital. The endpoint path travels inside
     * the encrypted ComJsonBean, together with the body, rather than in the request address.
     */
    private void getInfo() {
        JsonObject jo = new JsonObject();
        jo.addProperty("type", 1);
        jo.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean commonJsonBean = ComJsonBean.getInstance()
                .setBody(jo)
                .setUri(NetConstants.findHospitalSatisfaction);
        OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(commonJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "查询满意度");
                            JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                            if (code == 1) {
                                // Code 1 with no "object" means nothing has been submitted yet;
                                // this is not treated as a failure, and the button is shown so the
                                // user can answer.
                                if (rjo.has("object")) {
                                    JsonObject jo = EncryptUtils.deObject(rjo, "object");
                                    satisfaction = GsonUtils.JsonObjectToBean(jo, Satisfaction.class);
                                    handler.sendEmptyMessage(Success);
                                } else {
                                    btn_submit.setVisibility(View.VISIBLE);
                                }
                            } else if (code == 401) {
                                // An expired session sends the user through AppUtils.reLogin; the
                                // form is left as it is.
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
                    public void onError(Response<String> response) {
                        // No reply at all (no connection, a timeout) fails as a refused query does.
                        super.onError(response);
                        handler.sendEmptyMessage(Fail);
                    }
                });
    }

    private void submit() {
        // The loading dialog opened here is closed in onFinish, which OkGo calls after both
        // success and error, so it never stays open.
        showLoadingDialog();

        JsonObject jo = new JsonObject();
        // The opinion is trimmed and may be empty; no field is required before sending.
        jo.addProperty("opinion", et_opinion.getText().toString().trim());
        jo.addProperty("subject1", getRgCheck(rg_1));
        jo.addProperty("subject2", getRgCheck(rg_2));
        jo.addProperty("subject3", getRgCheck(rg_3));
        jo.addProperty("subject4", getRgCheck(rg_4));
        jo.addProperty("subject5", getRgCheck(rg_5));
        jo.addProperty("subject6", getRgCheck(rg_6));
        jo.addProperty("subject7", getRgCheck(rg_7));
        jo.addProperty("subject8", getRgCheck(rg_8));
        jo.addProperty("subject9", getRgCheck(rg_9));
        jo.addProperty("subject10", getRgCheck(rg_10));
        // type and hospitalId match the values getInfo queries, so the saved answer is found on
        // the next load.
        jo.addProperty("type", 1);
        jo.addProperty("hospitalId", PrefUtils.getInstance().getHospitalId());
        ComJsonBean commonJsonBean = ComJsonBean.getInstance()
                .setBody(jo)
                .setUri(NetConstants.inserHospitalSatisfaction);
        OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(commonJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "提交满意度");
                            JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                            if (code == 1) {
                                ToastUtils.showShortToastSafe("提交成功");
                                // Hiding the button after success stops a second submission from
                                // this screen.
                                btn_submit.setVisibility(View.GONE);
                            } else if (code == 401) {
                                // On 401 this path goes straight to the login route by ARouter
                                // path, unlike getInfo, which calls AppUtils.reLogin.
                                ARouterUtils.navigation("/login/LoginActivity");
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

}
