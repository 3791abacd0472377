/*
 * Collects name, gender, ID number and phone for a resident health card and posts them as one
 * application. The submit button checks the fields in a fixed order and stops at the first problem
 * with a toast; only when all pass does addCard build the body. The response callback hands
 * success to handler, which toasts and closes the screen, while a 401 code sends the user to log
 * in again.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 申领居民健康卡
 */
public class HealthCardActivity extends BaseStatusAty {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_name;
    private RadioGroup rg_gender;
    private EditText et_idCard;
    private EditText et_tel;
    private Button btn_submit;
    private static final int Success = 1;
    private static final int Fail = 2;
    /**
     * Bound to the looper of the thread that builds the activity, so the finish after success runs
     * there and not in the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    ToastUtils.showShortToastSafe("申领成功");
                    // Closing the screen on success means the form cannot be submitted twice from
                    // the same instance.
                    finish();
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("查询就诊人信息失败");
                    break;
            }
            return true;
        }
    });

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_health_card;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(view -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("申领居民健康卡");
        et_name = $(R.id.et_name);
        rg_gender = $(R.id.rg_gender);
        et_idCard = $(R.id.et_idCard);
        et_tel = $(R.id.et_tel);
        btn_submit = $(R.id.btn_submit);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // Checks run in this order and stop at the first failure: the name, then an empty ID
        // number, then its format through FormatUtils.isIdCard, then the phone. The phone is only
        // checked for being empty.
        btn_submit.setOnClickListener(view -> {
            if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请输入姓名");
                return;
            }

            if (TextUtils.isEmpty(et_idCard.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请输入身份证号");
                return;
            }

            if (!FormatUtils.isIdCard(et_idCard.getText().toString().trim())) {
                Toast.makeText(this, "证件号格式错误", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请输入手机号");
                return;
            }

            addCard();

        });
    }

    @Override
    public boolean darkTheme() {
        return true;
    }

    @Override
    public boolean fitSystem() {
        return false;
    }

    @Override
    public boolean isSetStatusBar() {
        return true;
    }


    /**
     * Builds the application body from the trimmed field values; the birth date comes from the ID
     * number, so it relies on the format check that runs before this.
     */
    private void addCard() {

        btn_submit.setEnabled(false);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberName", et_name.getText().toString().trim());
        // If rb_man is checked, 1 is sent. Any other state, including no button checked (where the
        // group reports -1), sends 2.
        jsonObject.addProperty("gender", rg_gender.getCheckedRadioButtonId() == R.id.rb_man ? 1 : 2);
        jsonObject.addProperty("idcard", et_idCard.getText().toString().trim());
        jsonObject.addProperty("phone", et_tel.getText().toString().trim());
        // hospitalId and cardType are fixed strings, not user input.
        jsonObject.addProperty("hospitalId", "1");
        jsonObject.addProperty("cardType", "01");
        jsonObject.addProperty("birth", FormatUtils.extractYearMonthDayOfIdCard(et_idCard.getText().toString().trim()));

        // The body and uri are set on the shared ComJsonBean, which is then serialized and passed
        // through EncryptUtils.enData like the other requests.
        ComJsonBean bean = ComJsonBean.getInstance()
                .setBody(jsonObject)
                .setUri(NetConstants.applyForHealthCard);
        OkGo.<String>post("https://service.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(
                        EncryptUtils.enData(
                                bean.toString()
                        )
                )
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {

                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());

                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();

                            // Code 1 means the card was issued, and 401 means the token is not
                            // accepted.
                            if (code == 1) {
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // Any other code shows the server's "message" and leaves the form
                                // open so the user can correct it.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }

                        } catch (Exception e) {
                            // Parse errors are printed and the user gets a failure toast.
                            e.printStackTrace();
                            ToastUtils.showShortToastSafe("申领失败");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btn_submit.setEnabled(true);
                    }
                });

    }
}
