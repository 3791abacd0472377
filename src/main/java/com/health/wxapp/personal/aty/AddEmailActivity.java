/*
 * Lets the user create a mailing address or edit an existing one, then save it to the server. If
 * the launching intent carries an "id", getAddr loads that address and the handler fills the form.
 * Tapping the region field opens ProvinceCityActivity, and its result goes into cityHospital.
 * Submit requires all four text fields, then add() posts an update or an insert depending on
 * whether that id is positive. Network callbacks pass results to the handler as message codes, and
 * the handler shows a toast, fills the form or closes the screen.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.Address;
import com.health.wxapp.personal.bean.CityHospital;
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
import com.lzy.okgo.request.PostRequest;

public class AddEmailActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_name, et_tel, et_addr, et_xxdz;
    private Button btn_submit;
    private SwitchCompat switchCompat;
    /**
     * Comes from the "id" intent extra and is zero when there are no extras. Zero makes add()
     * insert a new address; a positive value makes it update.
     */
    private long memberId;
    /**
     * The region picked in ProvinceCityActivity. Once set, its ids take precedence over the loaded
     * address's ids in add().
     */
    private CityHospital cityHospital;
    /**
     * Set in getAddr's network callback and read by the handler only after getSuccess has been
     * sent.
     */
    private Address address;
    /**
     * Message codes for the handler: Success after a save, Fail after a failed lookup, and
     * getSuccess once the address is loaded.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int getSuccess = 3;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_add_mail_addr;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("新增地址");
        et_name = $(R.id.et_name);
        et_tel = $(R.id.et_tel);
        et_addr = $(R.id.et_addr);
        et_xxdz = $(R.id.et_xxdz);
        switchCompat = $(R.id.switchCompat);
        btn_submit = $(R.id.btn_submit);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            // getLong returns 0 when the extras exist but hold no "id", and the lookup then runs
            // with 0.
            memberId = getIntent().getExtras().getLong("id");
            getAddr(memberId);
        }
        // Request code 101 routes the picker's result to the matching branch in onActivityResult.
        et_addr.setOnClickListener(v -> {
            startActivityForResult(new Intent(AddEmailActivity.this, ProvinceCityActivity.class), 101);
        });
        btn_submit.setOnClickListener(v -> {
            // Every field must be non-blank after trimming. The switch needs no input and is sent
            // as status 1 or 0.
            if (TextUtils.isEmpty(et_name.getText().toString().trim()) || TextUtils.isEmpty(et_tel.getText().toString().trim()) || TextUtils.isEmpty(et_addr.getText().toString().trim())
                    || TextUtils.isEmpty(et_xxdz.getText().toString().trim())) {
                ToastUtils.showShortToastSafe("请填写完整");
            } else {
                add();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored, so any earlier region choice stays in place.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (requestCode == 101) {
                // A missing or wrongly typed "data" extra throws here. The exception is caught and
                // printed, and the region field stays as it was.
                try {
                    cityHospital = (CityHospital) data.getSerializableExtra("data");
                    // Province, city and area names are shown separated by spaces, e.g. "P C A".
                    et_addr.setText(cityHospital.getProvinceName() + " " + cityHospital.getCityName() + " " + cityHospital.getAreaName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built without a looper argument while the activity is constructed, so it handles messages on
     * the main thread, where the views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Fail: {
                    ToastUtils.showShortToastSafe("查询信息失败");
                }
                break;
                case getSuccess: {
                    et_name.setText(FormatUtils.checkEmpty(address.getName()));
                    et_tel.setText(FormatUtils.checkEmpty(address.getPhoneNumber()));
                    et_xxdz.setText(FormatUtils.checkEmpty(address.getDetail()));
                    et_addr.setText(address.getProvince() + " " + address.getCity() + " " + address.getArea());
                    // Status 0 turns the switch off and any other value turns it on. This matches
                    // add(), which sends 1 for on and 0 for off.
                    if (address.getStatus() == 0) {
                        switchCompat.setChecked(false);
                    } else {
                        switchCompat.setChecked(true);
                    }
                }
                break;
                case Success: {
                    ToastUtils.showShortToastSafe("保存成功");
                    finish();
                }
                break;
            }
            return true;
        }
    });

    /**
     * Posts the encrypted body with the stored token. On code 1, the plain "object" field is
     * mapped to Address and getSuccess is sent. Code 401 starts a new login, and any other code or
     * a parse exception sends Fail. onFinish closes the loading dialog on every outcome.
     */
    private void getAddr(Long id) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findWxReceiverAddressDtoById).setBody(jsonObject);
        PostRequest<String> post = OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "Address");
                    JsonObject resultJsonObj = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(resultJsonObj, "code").getAsInt();
                    if (code == 1) {
                        JsonObject j1 = GsonUtils.getKeyValue(resultJsonObj, "object").getAsJsonObject();
                        address = GsonUtils.JsonObjectToBean(j1, Address.class);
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
     * Builds the save body from the form. Region ids come from cityHospital if a region was picked
     * on this screen, otherwise from the loaded address, so an edit keeps its old region unless
     * the user changes it.
     */
    private void add() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("memberId", memberId);
        jsonObject.addProperty("name", et_name.getText().toString().trim());
        jsonObject.addProperty("phoneNumber", et_tel.getText().toString().trim());
        jsonObject.addProperty("status", (switchCompat.isChecked() ? 1 : 0));
        jsonObject.addProperty("detail", et_xxdz.getText().toString().trim());
        if (cityHospital != null) {
            jsonObject.addProperty("provinceId", cityHospital.getProvince());
            jsonObject.addProperty("areaId", cityHospital.getArea());
            jsonObject.addProperty("cityId", cityHospital.getCity());
        } else {
            jsonObject.addProperty("provinceId", address.getProvinceId());
            jsonObject.addProperty("areaId", address.getAreaId());
            jsonObject.addProperty("cityId", address.getCityId());
        }
        // A positive id is sent as the record id as well as memberId, and it also selects the
        // update URI below; otherwise the insert URI is used.
        if (memberId > 0) {
            jsonObject.addProperty("id", memberId);
        }
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setBody(jsonObject);
        if (memberId > 0) {
            comJsonBean.setUri(NetConstants.updateWxReceiverAddress);
        } else {
            comJsonBean.setUri(NetConstants.insertWxReceiverAddress);
        }
        PostRequest<String> post = OkGo.<String>post("https://clinic.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()));
        // No loading dialog covers this request. A server error message is shown directly as a
        // toast, while a parse exception is printed and reported with a save-failed toast.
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
                    ToastUtils.showShortToastSafe("保存失败");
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
