/*
 * Loads one remote clinic application by id and shows it as a read-only form. doBusiness reads the
 * id from the launching intent, attaches the image grid adapter and calls getInfo. getInfo posts
 * the encrypted id, decrypts the reply's "object" into remoteClinic and signals the handler, which
 * copies every field into the views and fills the grid with the case images. remoteClinic is the
 * state shared between the network callback and the handler, so it is assigned before Success is
 * sent. A 401 reply triggers re-login, and any other code or a thrown exception ends in a failure
 * toast.
 */
package com.health.wxapp.personal.aty;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.GridViewAdapter;
import com.health.wxapp.personal.bean.RemoteClinic;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.GridViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class RemoteClinicInfoActivity extends BaseStatusAty {

    /**
     * Message codes the network callback sends to handler; Success is sent only after remoteClinic
     * has been assigned.
     */
    private static final int Success = 1;
    private static final int Fail = 2;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_memberName;
    private TextView tv_gender;
    private TextView tv_birthday;
    private TextView tv_phone;
    private TextView tv_height;
    private TextView tv_weight;
    private TextView tv_remoteHospitalName;
    private TextView tv_remoteDepartmentName;
    private TextView tv_remoteDateTime;
    private TextView tv_remoteDoctorName;
    private TextView tv_assessmentcontent;
    private TextView tv_description;
    private GridViewForScroll gv_pic;
    private TextView tv_applyDoctorName;
    private TextView tv_applyTime;
    private TextView tv_cost;
    private TextView tv_remote_doctor;
    private TextView tv_suggestion;

    private GridViewAdapter adapter;
    /**
     * List handed to the grid adapter; it is cleared and refilled only when the reply carries a
     * bracketed image array.
     */
    private List<String> picUrls = new ArrayList<>();

    /**
     * Record id read from the "id" extra; it stays 0 when the intent has no extras, and that 0 is
     * still sent to the server.
     */
    private long clinicId;
    /**
     * Parsed reply, null until the first successful response, so only the Success branch of
     * handler reads it.
     */
    private RemoteClinic remoteClinic;

    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_remote_clinic_info;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("远程门诊申请单");
        tv_memberName = $(R.id.tv_memberName);
        tv_gender = $(R.id.tv_gender);
        tv_birthday = $(R.id.tv_birthday);
        tv_phone = $(R.id.tv_phone);
        tv_height = $(R.id.tv_height);
        tv_weight = $(R.id.tv_weight);
        tv_remoteHospitalName = $(R.id.tv_remoteHospitalName);
        tv_remoteDepartmentName = $(R.id.tv_remoteDepartmentName);
        tv_remoteDateTime = $(R.id.tv_remoteDateTime);
        tv_remoteDoctorName = $(R.id.tv_remoteDoctorName);
        tv_assessmentcontent = $(R.id.tv_assessmentcontent);
        tv_description = $(R.id.tv_description);
        gv_pic = $(R.id.gv_pic);
        tv_applyDoctorName = $(R.id.tv_applyDoctorName);
        tv_applyTime = $(R.id.tv_applyTime);
        tv_cost = $(R.id.tv_cost);
        tv_remote_doctor = $(R.id.tv_remote_doctor);
        tv_suggestion = $(R.id.tv_suggestion);
    }


    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            clinicId = getIntent().getLongExtra("id", 0);
        }
        // The adapter is attached before the request starts so that the Success branch's setData
        // always has a grid to fill.
        adapter = new GridViewAdapter(this);
        gv_pic.setAdapter(adapter);
        getInfo(clinicId);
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
     * The request body is {"id": id}, encrypted and sent with the stored token; the reply envelope
     * holds a numeric "code" and, on code 1, an encrypted "object". A parse or decryption failure
     * lands in the catch and is reported as Fail, the same as any unexpected code.
     */
    private void getInfo(Long id) {

        JsonObject jo = new JsonObject();
        jo.addProperty("id", id);

        OkGo.<String>post(NetConstants.findRemoteClinic)
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(jo.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            LogUtils.printJson("-->", response.body(), "RemoteClinicInfo");
                            JsonObject rjo = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(rjo, "code").getAsInt();
                            if (code == 1) {
                                // The "object" member is decrypted into a plain JsonObject before
                                // Gson maps it onto the RemoteClinic bean.
                                JsonObject jo = EncryptUtils.deObject(rjo, "object");
                                remoteClinic = GsonUtils.JsonObjectToBean(jo, RemoteClinic.class);
                                handler.sendEmptyMessage(Success);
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
     * Built with the looper of the thread that created the activity, so all view updates below run
     * there; returning true marks every message as handled.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                tv_memberName.setText(FormatUtils.checkEmpty(remoteClinic.getMemberName()));
                // The gender string is parsed with Integer.valueOf before getGender maps it, so
                // the field is expected to hold a number.
                tv_gender.setText(AppUtils.getGender(Integer.valueOf(remoteClinic.getGender())));
                tv_birthday.setText(FormatUtils.checkEmpty(remoteClinic.getBirth()));
                // A missing phone shows fallback text, and a missing height or weight shows 0 with
                // its unit; for example, an empty height becomes "0cm".
                tv_phone.setText(FormatUtils.checkEmpty(remoteClinic.getTelephone(), "暂无"));
                tv_height.setText(FormatUtils.checkEmpty(remoteClinic.getHeight(), "0") + "cm");
                tv_weight.setText(FormatUtils.checkEmpty(remoteClinic.getWeight(), "0") + "kg");
                tv_remoteHospitalName.setText(FormatUtils.checkEmpty(remoteClinic.getRemoteHospitalName()));
                tv_remoteDepartmentName.setText(FormatUtils.checkEmpty(remoteClinic.getRemoteDepartmentName()));
                // Joins date and time range as "date start-end"; for example, D, 09:00 and 10:00
                // give "D 09:00-10:00".
                tv_remoteDateTime.setText(remoteClinic.getRemoteDate()+" "+
                        remoteClinic.getRemoteStartTime()+"-"+remoteClinic.getRemoteEndTime());
                tv_remoteDoctorName.setText(FormatUtils.checkEmpty(remoteClinic.getRemoteDoctorName()));
                tv_assessmentcontent.setText(FormatUtils.checkEmpty(remoteClinic.getAssessmentcontent()));
                tv_description.setText(FormatUtils.checkEmpty(remoteClinic.getDescription()));

                // The image field arrives as text. It is parsed only when it contains "[", and
                // first any quotes around the brackets are removed, so "\"[a,b]\"" becomes "[a,b]"
                // and parses as a JSON array.
                if (remoteClinic.getCaseImages() != null && remoteClinic.getCaseImages().contains("[")) {
                    String images = remoteClinic.getCaseImages()
                            .replace("\"[", "[")
                            .replace("]\"", "]");
                    JsonArray ja = GsonUtils.getRootJsonArray(images);
                    picUrls.clear();
                    for (int i = 0; i < ja.size(); i++) {
                        picUrls.add(ja.get(i).getAsString());
                    }
                }
                // Runs even when no array was parsed, so the grid then shows whatever picUrls
                // already holds, which is empty on the first load.
                adapter.setData(picUrls);

                tv_applyDoctorName.setText(FormatUtils.checkEmpty(remoteClinic.getApplyDoctorName()));
                tv_applyTime.setText(FormatUtils.checkEmpty(remoteClinic.getApplyTime()));
                tv_cost.setText(FormatUtils.money_CN(remoteClinic.getCost()));
                // The remote doctor name is shown a second time here, from the same getter used
                // for tv_remoteDoctorName.
                tv_remote_doctor.setText(FormatUtils.checkEmpty(remoteClinic.getRemoteDoctorName()));
                tv_suggestion.setText(FormatUtils.checkEmpty(remoteClinic.getSuggestion()));

                break;
            case Fail:
                ToastUtils.showShortToastSafe("查询失败");
                break;
        }
        return true;
    });


}
