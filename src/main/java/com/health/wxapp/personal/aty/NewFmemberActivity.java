/*
 * Adds a new patient or edits an existing one. The form is filled in by hand, or it is loaded from
 * the server when the intent extras carry an id above zero; in that case the name and ID fields
 * are locked. Every request wraps a uri and body in a ComJsonBean, encrypts it with EncryptUtils,
 * posts it with the stored token, and passes the outcome to the handler as a message code, so all
 * result handling sits in one switch. Startup fetches the nationality list first and loads the
 * member only in that request's onFinish, so the lookups in getSuccess find their lists ready.
 * Submitting needs every field plus an SMS code, which getCode requests for the typed phone
 * number.
 */
package com.health.wxapp.personal.aty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.bean.CityHospital;
import com.health.wxapp.home.bean.Members;
import com.health.wxapp.personal.bean.Nationality;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.IdCardCheckUtil;
import com.health.zc.commonlibrary.utils.JsonObjectBuilder;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.TimeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.CountDownTextView;
import com.health.zc.commonlibrary.widget.datepicker.CustomDatePicker;
import com.health.zc.commonlibrary.widget.datepicker.DateFormatUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加/编辑  家庭成员
 */
public class NewFmemberActivity extends BaseStatusAty {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_name, et_nation, et_idCard, et_cardType, et_birthday, et_tel, et_city, et_jiedao, et_code;
    private SwitchCompat switchCompat;
    private Button btn_submit;
    private CountDownTextView tv_get_code;
    /**
     * Zero means add mode and a positive value means edit mode; it is read when choosing the
     * title, after the nationality load, and on submit to pick insert or update.
     */
    private long memberId;
    /**
     * Message codes for the handler below; each callback sends one of them, so the values must
     * stay distinct.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int getSuccess = 3;
    private static final int changeSuccess = 4;
    private static final int getNationalitySuccess = 5;
    private static final int getNationalityFail = 6;
    /**
     * Set by the getMember callback just before it sends getSuccess; the handler reads it only in
     * that case.
     */
    private Members member;
    /**
     * Raw server list, used both to build the picker lists and to turn the member's nationality
     * code back into a display name.
     */
    private List<Nationality> nationalityList;
    /**
     * Kept apart from the et_city text because the submit sends province, city and district as
     * separate fields; set either by the region picker result or by a loaded member.
     */
    private String provinceName, cityName, districtName;
    private CustomDatePicker mTimerPicker;
    private RadioGroup rg_gender;
    /**
     * Network callbacks only post codes here, so every toast, field fill and finish() happens in
     * this one switch.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    ToastUtils.showShortToastSafe("添加成功");
                    finish();
                    break;
                case Fail:
                    ToastUtils.showShortToastSafe("保存失败");
                    break;
                case getSuccess:
                    et_name.setText(FormatUtils.checkEmpty(member.getName()));
                    et_idCard.setText(FormatUtils.checkEmpty(member.getIdcard()));
                    et_tel.setText(FormatUtils.checkEmpty(member.getTelephone()));
                    et_birthday.setText(FormatUtils.checkEmpty(member.getBirth()));
                    switchCompat.setChecked(member.getIdefault() == 1);
                    //获取民族类型
                    if (nationalityList != null && nationalityList.size() > 0) {
                        for (Nationality nationality : nationalityList) {
                            if (nationality.getDictType().equals(member.getNationality())) {
                                et_nation.setText(FormatUtils.checkEmpty(nationality.getDictName()));
                                // The tag keeps the code that addOrChangeMember sends, while the
                                // text shows the name.
                                et_nation.setTag(nationality.getDictType());
                                break;
                            }
                        }
                    }
                    // cardType and cardTypeIndex are read from resources in doBusiness before any
                    // request starts, so they are filled here; the loop has no break, so the last
                    // matching code sets the text and tag.
                    for (int i = 0; i < cardType.length; i++) {
                        if (cardTypeIndex[i].equals(member.getCardType())) {
                            et_cardType.setText(cardType[i]);
                            et_cardType.setTag(cardTypeIndex[i]);
                        }
                    }
                    // Gender 1 checks the man button; every other value, including 0, checks the
                    // woman button.
                    if (member.getGender() == 1) {
                        rg_gender.check(R.id.rb_man);
                    } else {
                        rg_gender.check(R.id.rb_woman);
                    }
                    // Stored so that an edit saved without reopening the region picker still sends
                    // the loaded province, city and district.
                    provinceName = member.getProvinceName();
                    cityName = member.getCityName();
                    districtName = member.getDistrictName();
                    et_city.setText(FormatUtils.checkEmpty(member.getProvinceName()) + " "
                            + FormatUtils.checkEmpty(member.getCityName()) + " "
                            + FormatUtils.checkEmpty(member.getDistrictName()));
                    et_jiedao.setText(FormatUtils.checkEmpty(member.getIdcardAddress()));
                    break;
                case changeSuccess:
                    ToastUtils.showShortToastSafe("修改成功");
                    finish();
                    break;
                case getNationalitySuccess:
                    // Builds two parallel lists where index i of the names pairs with index i of
                    // the dict types, which dialog relies on when it maps a tapped row to a code.
                    if (nationalityList != null && nationalityList.size() > 0) {
                        for (Nationality nationality : nationalityList) {
                            nationalityName.add(nationality.getDictName());
                            nationalityDictType.add(nationality.getDictType());
                        }
                    }
                    break;
                case getNationalityFail:
                    ToastUtils.showShortToastSafe("获取民族失败");
                    break;
            }
            return true;
        }
    });
    /**
     * Filled only by getNationalitySuccess; while empty, tapping the nation field shows a toast
     * instead of the picker.
     */
    private List<String> nationalityName = new ArrayList<>();
    private List<String> nationalityDictType = new ArrayList<>();
    /**
     * Labels pair by index with the codes in sexIndex, and relation pairs with relationIndex the
     * same way.
     */
    String[] sex = {"男", "女", "其他"};
    String[] sexIndex = {"1", "2", "3"};
    String[] relation = {"本人", "父母", "配偶", "子女", "其他"};
    String[] relationIndex = {"1", "2", "3", "4", "5"};

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_new_fmember;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        // The title defaults to add mode; doBusiness switches it when an id is present.
        tv_title.setText("添加就诊人");
        et_name = $(R.id.et_name);
        et_nation = $(R.id.et_nation);
        rg_gender = $(R.id.rg_gender);
        et_idCard = $(R.id.et_idCard);
        et_cardType = $(R.id.et_cardType);
        et_birthday = $(R.id.et_birthday);
        et_tel = $(R.id.et_tel);
        et_city = $(R.id.et_city);
        et_jiedao = $(R.id.et_jiedao);
        switchCompat = $(R.id.switchCompat);
        btn_submit = $(R.id.btn_submit);
        tv_get_code = $(R.id.tv_get_code);
        et_code = $(R.id.et_code);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        //是否为编辑
        if (getIntent().getExtras() != null) {
            // getLong returns 0 when the key is absent, so extras without an "id" keep the screen
            // in add mode.
            memberId = getIntent().getExtras().getLong("id");
            if (memberId > 0) {
                tv_title.setText("修改就诊人");
                // In edit mode the name and ID number cannot be changed, yet they are still sent
                // on submit.
                et_name.setEnabled(false);
                et_idCard.setEnabled(false);
            }
        }
        // These two arrays are parallel: a label and its code share an index, as the dialog needs.
        cardType = getResources().getStringArray(R.array.cardType);
        cardTypeIndex = getResources().getStringArray(R.array.cardTypeIndex);
        btn_submit.setOnClickListener(v -> {
            //添加或保存家庭成员
            if (!TextUtils.isEmpty(et_idCard.getText().toString().trim()) && !TextUtils.isEmpty(et_name.getText().toString().trim()) && !TextUtils.isEmpty(et_city.getText().toString().trim())
                    && !TextUtils.isEmpty(et_jiedao.getText().toString().trim()) && !TextUtils.isEmpty(et_nation.getText().toString().trim())
                    && !TextUtils.isEmpty(et_tel.getText().toString().trim()) && !TextUtils.isEmpty(et_code.getText().toString().trim())) {
                // A null tag means the ID card default that submit sends, so the ID checksum runs
                // when no card type is chosen or the chosen card type's tag is "01".
                if (et_cardType.getTag() == null || "01".equals(et_cardType.getTag())) {
                    //若选择身份证号，判断身份证号合法性
                    if (!IdCardCheckUtil.check(et_idCard.getText().toString().trim())) {
                        ToastUtils.showShortToastSafe("证件号不合法");
                        return;
                    }
                }
                addOrChangeMember(memberId);
            } else {
                ToastUtils.showShortToastSafe("请填写完整");
            }
        });
        //证件类型
        et_cardType.setOnClickListener(v -> {
            dialog(et_cardType, cardType, cardTypeIndex);
        });
        initTimerPicker();
        et_birthday.setOnClickListener(v -> {
            //选择出生年月
            mTimerPicker.show(DateFormatUtils.long2Str(System.currentTimeMillis(), false));
        });
        et_nation.setOnClickListener(v -> {
            if (nationalityDictType == null || nationalityDictType.size() == 0) {
                ToastUtils.showShortToastSafe("暂无民族信息");
                return;
            }
            // The two lists are turned into arrays of equal length in the same order, so a tapped
            // row maps to its own dict type.
            dialog(et_nation, nationalityName.toArray(new String[nationalityName.size()]), nationalityDictType.toArray(new String[nationalityDictType.size()]));
        });
        et_city.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, ProvinceCityActivity.class);
            // onActivityResult does not check this request code; any RESULT_OK result is treated
            // as a region choice.
            startActivityForResult(intent, 101);
        });
        //获取验证码
        tv_get_code.setNormalText("获取验证码")
                .setCountDownText("已发送(", "s)")
                .setCloseKeepCountDown(false)
                .setCountDownClickable(false)
                .setShowFormatTime(false)
                .setOnCountDownFinishListener(() -> tv_get_code.setTextColor(getResources().getColor(R.color.green_26c)))
                .setOnClickListener(v -> {
                    // The phone number is checked before the countdown starts, so an invalid
                    // number neither greys out the button nor sends a request.
                    if (!AppUtils.isMobileNumber(et_tel.getText().toString().trim())) {
                        ToastUtils.showShortToastSafe("无效的手机号");
                        return;
                    }
                    tv_get_code.setTextColor(getResources().getColor(R.color.line_bg));
                    // The 60-second countdown starts before the request is sent and keeps running
                    // whatever the server replies.
                    tv_get_code.startCountDown(60);
                    getCode(et_tel.getText().toString().trim());
                });
        //获取民族信息
        getNationality();
    }

    //所属地区选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent or a non-CityHospital extra throws inside the try and is only logged,
        // which leaves the previous region unchanged.
        if (resultCode == RESULT_OK) {
            try {
                CityHospital hospital = (CityHospital) data.getSerializableExtra("data");
                provinceName = hospital.getProvinceName();
                cityName = hospital.getCityName();
                // The picker's area name is used as the district.
                districtName = hospital.getAreaName();
                et_city.setText(FormatUtils.checkEmpty(hospital.getProvinceName()) + " "
                        + FormatUtils.checkEmpty(hospital.getCityName()) + " "
                        + FormatUtils.checkEmpty(hospital.getAreaName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //根据id获取就诊人
    private void getMember(Long id) {
        JsonObject params = new JsonObject();
        // The body holds only memberId; the uri in ComJsonBean selects the lookup on the server
        // side.
        params.addProperty("memberId", id);
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findMemberById).setBody(params);
        OkGo.<String>post("https://app.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "addMember");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            // Code 1 means success, 401 triggers a new login, and any other code
                            // or a parse error sends Fail.
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                // The "object" field comes back encrypted and is decrypted before
                                // it is mapped onto Members.
                                JsonObject jsonObject = EncryptUtils.deObject(rootJsonObject, "object");
                                member = GsonUtils.JsonObjectToBean(jsonObject, Members.class);
                                handler.sendEmptyMessage(getSuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });

    }

    /**
     * 获取，民族列表
     */
    private void getNationality() {
        // This request has no body, only the uri.
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.findNationality);
        OkGo.<String>post("https://app.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "findNationality");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                JsonArray jsonArray = EncryptUtils.deArray(rootJsonObject, "object");
                                // The list is assigned before the message is posted, so the
                                // handler always sees the new list.
                                nationalityList = GsonUtils.JsonArrayToListBean(jsonArray, Nationality.class);
                                handler.sendEmptyMessage(getNationalitySuccess);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(getNationalityFail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(getNationalityFail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure, so an edit still loads the
                        // member when the nationality request fails; the nation field then stays
                        // empty.
                        super.onFinish();
                        //获取民族信息后，若是编辑就诊人，获取详情并刷新UI
                        if (memberId > 0) {
                            // Calling getMember here instead of in doBusiness makes the member
                            // fill wait until the nationality list has arrived.
                            getMember(memberId);
                        }
                    }
                });
    }

    //获取验证码
    private void getCode(String phone) {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.append("telephone", phone);
        ComJsonBean jsonBean = ComJsonBean.getInstance().setUri(NetConstants.currency).setBody(builder.get());
        OkGo.<String>post("https://app.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            // Codes 0 and any unlisted code show the server's message; only code 1
                            // shows the local sent toast.
                            if (code == 0) {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            } else if (code == 1) {
                                ToastUtils.showShortToast("发送成功");
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error nothing else happens, and the countdown keeps
                        // running.
                        super.onError(response);
                    }
                });
    }

    //添加就诊人/修改
    private void addOrChangeMember(long id) {
        JsonObject params = new JsonObject();
        // The id is added only for an update; the same check picks the update or insert uri below.
        if (id > 0) {
            params.addProperty("id", id);
        }
        params.addProperty("name", et_name.getText().toString().trim());
        params.addProperty("gender", rg_gender.getCheckedRadioButtonId() == R.id.rb_man ? 1 : 2);
        // The tag is set together with the text, either by the dialog or by getSuccess, so a
        // filled nation field normally carries a code.
        if (et_nation.getTag() != null) {
            params.addProperty("nationality", et_nation.getTag().toString());
        }
        params.addProperty("idcard", et_idCard.getText().toString().trim());
        //证件类型, 身份证 when none is picked
        params.addProperty("cardType", et_cardType.getTag() != null ? et_cardType.getTag().toString() : "01");
        params.addProperty("birth", "01".equals(params.get("cardType").getAsString()) ? FormatUtils.extractYearMonthDayOfIdCard(et_idCard.getText().toString().trim()) : et_birthday.getText().toString().trim());
        params.addProperty("telephone", et_tel.getText().toString().trim());
        params.addProperty("smsMsgCode", et_code.getText().toString().trim());
        // Encoded as 1 or 0, matching the getIdefault() == 1 check used when a member is loaded.
        params.addProperty("idefault", switchCompat.isChecked() ? 1 : 0);
        params.addProperty("idcardAddress", et_jiedao.getText().toString().trim());
        // The names come from the last region picker result or from the loaded member, not from
        // the et_city text.
        params.addProperty("provinceName", FormatUtils.checkEmpty(provinceName));
        params.addProperty("cityName", FormatUtils.checkEmpty(cityName));
        params.addProperty("districtName", FormatUtils.checkEmpty(districtName));
        ComJsonBean jsonBean = ComJsonBean.getInstance().setBody(params).setUri(id > 0 ? NetConstants.updateWxAppMember : NetConstants.insertWxAppMember);
        OkGo.<String>post("https://app.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).upJson(EncryptUtils.enData(jsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), id > 0 ? "changeMember" : "addMember");
                            JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                            if (code == 1) {
                                // One callback serves both modes: id decides whether the add or
                                // the change toast is shown before finish().
                                handler.sendEmptyMessage(id > 0 ? changeSuccess : Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                // A server rejection shows the server's message and keeps the form
                                // open so it can be corrected.
                                ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                            }
                        } catch (Exception e) {
                            // A parse failure sends Fail, which shows the save-failed toast.
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });

    }

    /**
     * Stays null until doBusiness reads the resource arrays; getSuccess and the card type dialog
     * rely on that having run.
     */
    String[] cardType, cardTypeIndex;

    /**
     * alertDialog
     *
     * @param v     显示文本
     * @param items 文本内容
     * @param codes 对应的编号
     */
    public void dialog(EditText v, String[] items, String[] codes) {
        // which indexes both items and codes, so the two arrays must have the same length and
        // order or the tag will not match the shown text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                v.setText(items[which]);
                // The text is for display only; submit and the ID check read the code from the
                // tag.
                v.setTag(codes[which]);
            }
        });
        builder.create().show();
    }

    //选择时间控件初始化
    private void initTimerPicker() {
        // The selectable range starts 100 years before now and ends now, so no future birthday can
        // be picked.
        String beginTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        String endTime = TimeUtils.yearAfterNum(beginTime, -100);
        // The range is passed start first, which is why the earlier endTime comes before
        // beginTime.
        mTimerPicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The second argument is false here, giving a date-only string in line with the
                // picker hiding hours and minutes.
                et_birthday.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, endTime, beginTime);
        // 允许点击屏幕或物理返回键关闭
        mTimerPicker.setCancelable(true);
        // 不显示时和分
        mTimerPicker.setCanShowPreciseTime(false);
        // 允许循环滚动
        mTimerPicker.setScrollLoop(true);
        // 允许滚动动画
        mTimerPicker.setCanShowAnim(true);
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
