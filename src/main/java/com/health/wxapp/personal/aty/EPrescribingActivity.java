/*
 * Shows one electronic prescription fetched from the server and lets the user pay for it, track
 * its delivery, confirm receipt or request a refund, depending on its status code. Every request
 * wraps a JSON body with an endpoint constant, passes the serialized result through
 * EncryptUtils.enData and posts it with the saved token as the Authorization header. The response
 * field "code" decides the outcome: 1 means success, 401 triggers AppUtils.reLogin, and anything
 * else counts as failure. The prescription callback stores its result in a shared field and posts
 * a message, and the handler then fills the views. A pay-type dictionary loaded separately turns
 * the raw pay-type value into a display name.
 */
package com.health.wxapp.personal.aty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.health.wxapp.personal.R;
import com.health.wxapp.personal.adapter.ElectronicPrescriptionAdapter;
import com.health.wxapp.personal.bean.DictBean;
import com.health.wxapp.personal.bean.Prescription;
import com.health.zc.commonlibrary.base.BaseStatusAty;
import com.health.zc.commonlibrary.config.ComJsonBean;
import com.health.zc.commonlibrary.config.PrefUtils;
import com.health.zc.commonlibrary.constants.NetConstants;
import com.health.zc.commonlibrary.utils.AppUtils;
import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.FormatUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;
import com.health.zc.commonlibrary.utils.LogUtils;
import com.health.zc.commonlibrary.utils.QRCodeUtils;
import com.health.zc.commonlibrary.utils.ToastUtils;
import com.health.zc.commonlibrary.widget.RecycleViewForScroll;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.List;

/**
 * Each onResume reloads the prescription, so returning from the payment or logistics screens shows
 * the updated status.
 */
public class EPrescribingActivity extends BaseStatusAty {
    private TextView tv_title;
    private ImageView iv_back;

    private TextView tv_status;
    private TextView tv_hospital;
    private TextView tv_mzh;
    private TextView tv_dzcfh;
    private TextView tv_name;
    private TextView tv_gender;
    private TextView tv_age;
    private TextView tv_phone;
    private TextView tv_idCard;
    private TextView tv_address;
    private TextView tv_payType;
    private TextView tv_dept;
    private TextView tv_doctor;
    private TextView tv_assessment;
    private TextView tv_time;

    private ImageView iv_qrCode;
    private ImageView iv_cfDoc;
    private ImageView iv_checkDoc;

    private RecycleViewForScroll rcy_drugs;
    private Button btn_go;

    /**
     * Dictionary entries loaded by getDict. The list stays null until that request succeeds, and
     * the render step checks for that.
     */
    private List<DictBean> payTypeList;

    /**
     * Message codes for the handler. Success and Fail come from getInfo; getDictSuccess is sent by
     * getDict but has no case in the handler, so it only returns true.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private static final int getDictSuccess = 3;
    /**
     * The last prescription parsed by getInfo. The render step and the refund and receipt actions
     * all read it, so none of them should run before a successful load.
     */
    private Prescription prescription;
    private ElectronicPrescriptionAdapter adapter;
    /**
     * Stays 0 when the intent has no extras, and becomes -1 when extras exist but lack "clinicId".
     * Either value is still sent to the server by getInfo.
     */
    private long clinicId;

    /**
     * This Handler is built during activity construction without an explicit Looper, so it binds
     * to the main thread's looper and view updates run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Success:
                    // A reply that lands after the screen is gone draws nothing: Glide refuses to
                    // load for a destroyed activity.
                    if (isDestroyed()) break;
                    // Codes with no case (for example 14) leave the status text unchanged. Cases
                    // that don't touch a button leave it as the layout or an earlier load left it.
                    switch (prescription.getStatusCode()) {
                        case 0:
                            tv_status.setText("订单状态：诊疗中");
                            break;
                        case 1:
                            tv_status.setText("订单状态：驳回");
                            break;
                        case 2:
                            tv_status.setText("订单状态：待审核");
                            break;
                        case 3:
                            tv_status.setText("订单状态：待复审");
                            break;
                        case 4:
                            tv_status.setText("订单状态：待支付");
                            btn_go.setText("立即支付");
                            btn_go.setVisibility(View.VISIBLE);
                            // The listener reads prescription.getClinicId() when it is clicked,
                            // not when it is set, so it uses whichever prescription was loaded
                            // last.
                            btn_go.setOnClickListener(v -> {
                                Intent intent=new Intent(EPrescribingActivity.this,AdvancePaymentAty.class);
                                intent.putExtra("clinicId",prescription.getClinicId());
                                startActivity(intent);
                            });
                            break;
                        case 5:
                            tv_status.setText("订单状态：待取药");
                            btn_go.setVisibility(View.GONE);
                            break;
                        case 6:
                            tv_status.setText("订单状态：待配送");
                            btn_go.setVisibility(View.GONE);
                            break;
                        case 7:
                            // Status 7 shows two extra buttons besides btn_go: btn_go1 confirms
                            // receipt (shouhuo) and btn_go2 requests a refund (tuifei). Statuses 8,
                            // 11 and 99 hide them again.
                            $(R.id.btn_go1).setVisibility(View.VISIBLE);
                            $(R.id.btn_go2).setVisibility(View.VISIBLE);
                            btn_go.setText("查看物流");
                            btn_go.setVisibility(View.VISIBLE);
                            tv_status.setText("订单状态：待收货");
                            // Passes both clinicId and examineId because the logistics screen
                            // receives both from here.
                            btn_go.setOnClickListener(v -> {
                                //点击到物流信息上去
                                Intent intent=new Intent();
                                intent.putExtra("clinicId",prescription.getClinicId());
                                intent.putExtra("examineId",prescription.getExamineId());
                                intent.setClass(EPrescribingActivity.this,LogisticsActivity.class);
                                startActivity(intent);
                            });

                            $(R.id.btn_go2).setOnClickListener(v -> tuifei());

                            $(R.id.btn_go1).setOnClickListener(v -> shouhuo());
                            break;
                        case 8:
                            tv_status.setText("订单状态：已完成");
                            $(R.id.btn_go1).setVisibility(View.GONE);
                            $(R.id.btn_go2).setVisibility(View.GONE);
                            break;
                        case 9:
                            tv_status.setText("订单状态：已作废");
                            break;
                        case 10:
                            tv_status.setText("订单状态：无效处方");
                            break;
                        case 11:
                            tv_status.setText("订单状态：已退费");
                            $(R.id.btn_go1).setVisibility(View.GONE);
                            $(R.id.btn_go2).setVisibility(View.GONE);
                            break;
                        case 12:
                            tv_status.setText("订单状态：审核中");
                            break;
                        case 13:
                            tv_status.setText("订单状态：超时未支付");
                            break;
                        case 99:
                            tv_status.setText("订单状态：退费申请中");
                            $(R.id.btn_go1).setVisibility(View.GONE);
                            $(R.id.btn_go2).setVisibility(View.GONE);
                            break;
                    }
                    // FormatUtils.checkEmpty wraps each text field before display. Age and gender
                    // go through other conversions.
                    tv_hospital.setText(FormatUtils.checkEmpty(prescription.getHospitalName()));
                    tv_mzh.setText(FormatUtils.checkEmpty(prescription.getClinicNumber()));
                    tv_dzcfh.setText(FormatUtils.checkEmpty(prescription.getRxNumber()));
                    tv_name.setText(FormatUtils.checkEmpty(prescription.getName()));
                    tv_gender.setText(AppUtils.getGender(Integer.valueOf(prescription.getGender())));
                    tv_age.setText(prescription.getAge() + "岁");
                    tv_phone.setText(FormatUtils.checkEmpty(prescription.getTelephone()));
                    tv_idCard.setText(FormatUtils.checkEmpty(prescription.getIdcard()));
                    tv_address.setText(FormatUtils.checkEmpty(prescription.getAddress()));
                    tv_payType.setText(FormatUtils.checkEmpty(prescription.getPaytypeName()));
                    tv_dept.setText(FormatUtils.checkEmpty(prescription.getDoctorDeptName()));
                    tv_doctor.setText(FormatUtils.checkEmpty(prescription.getDoctorName()));
                    tv_assessment.setText(FormatUtils.checkEmpty(prescription.getAssessmentcontent()));
                    tv_time.setText(FormatUtils.checkEmpty(prescription.getCreatetime()));
                    // When the dictionary has already arrived, the shown pay type is replaced by
                    // the dictName of the first entry whose dictValue equals the raw value. If the
                    // dictionary arrives after this render, the raw value stays until the next
                    // onResume reload.
                    if (payTypeList != null && payTypeList.size() > 0) {
                        for (DictBean dictBean : payTypeList) {
                            if (dictBean.getDictValue().equals(FormatUtils.checkEmpty(prescription.getPaytypeName()))) {
                                tv_payType.setText(FormatUtils.checkEmpty(dictBean.getDictName()));
                                break;
                            }
                        }
                    }
                    // The adapter receives the prescription's list of drug items for the
                    // RecyclerView set up in initView.
                    adapter.setData(prescription.getRpList());
                    //Glide加载图片
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.mipmap.ic_qianmingchu)
                            .error(R.mipmap.ic_qianmingchu)
                            .override(Target.SIZE_ORIGINAL)
                            .centerCrop();
                    // Both signature images share one set of options: the same drawable is shown
                    // while loading and on error, the image is fetched at its original size and
                    // then center-cropped into the view.
                    Glide.with(EPrescribingActivity.this).load(AppUtils.loadUrl(prescription.getPrescriptionSignature()))
                            .apply(requestOptions).into(iv_cfDoc);
                    Glide.with(EPrescribingActivity.this).load(AppUtils.loadUrl(prescription.getPrescriptionReview()))
                            .apply(requestOptions).into(iv_checkDoc);
                    //生成二维码
                    Bitmap qrCodeBitmap = QRCodeUtils.createQRCodeBitmap(prescription.getRxNumber(), 100, 100);
                    // The bitmap built just above encodes the prescription number at 100 by 100
                    // pixels. Glide only puts it into the image view.
                    Glide.with(EPrescribingActivity.this).load(qrCodeBitmap).into(iv_qrCode);
                    break;
                // Sent both for a non-1, non-401 code and for any exception while parsing. A 401
                // sends no message, so no toast appears before re-login.
                case Fail:
                    ToastUtils.showShortToastSafe("查询失败");
                    break;
            }
            // Returning true marks every message as handled, including ones no case matches.
            return true;
        }
    });


    @Override
    protected int bindLayout() {
        return R.layout.wxpersonal_activity_e_prescribing;
    }

    @Override
    protected void initView() {
        // Looks up every view and sets up the drug list with its adapter. The handler writes into
        // these fields, so this setup has to be done before any render.
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());

        tv_title = $(R.id.tv_title);
        tv_title.setText("电子处方");

        tv_status = $(R.id.tv_status);

        tv_hospital = $(R.id.tv_hospital);
        tv_mzh = $(R.id.tv_mzh);
        tv_dzcfh = $(R.id.tv_dzcfh);
        tv_name = $(R.id.tv_name);
        tv_gender = $(R.id.tv_gender);
        tv_age = $(R.id.tv_age);
        tv_phone = $(R.id.tv_phone);
        tv_idCard = $(R.id.tv_idCard);
        tv_address = $(R.id.tv_address);
        tv_payType = $(R.id.tv_payType);
        tv_dept = $(R.id.tv_dept);
        tv_doctor = $(R.id.tv_doctor);
        tv_assessment = $(R.id.tv_assessment);
        tv_time = $(R.id.tv_time);

        iv_qrCode = $(R.id.iv_qrCode);
        iv_cfDoc = $(R.id.iv_cfDoc);
        iv_checkDoc = $(R.id.iv_checkDoc);
        rcy_drugs = $(R.id.rcy_drugs);
        btn_go = $(R.id.btn_go);

        // The adapter is created once here, and each later render only replaces its data.
        rcy_drugs.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ElectronicPrescriptionAdapter(this);
        rcy_drugs.setAdapter(adapter);
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // The extras check only guards the read. When it fails, clinicId keeps its default of 0.
        if(getIntent().getExtras()!=null){
            clinicId = getIntent().getLongExtra("clinicId",-1);
        }
        // Only the dictionary is requested here. The prescription itself is loaded in onResume,
        // which runs on every return to the screen.
        getDict();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the field set in doBusiness. After a successful receipt, shouhuo calls this again
        // with the same value.
        getInfo(clinicId);
    }

    /**
     * Shows a loading dialog and posts the clinic ID. On success it decodes the "object" field
     * into a Prescription and posts Success. The dialog is closed in onFinish, which runs whatever
     * the outcome.
     */
    private void getInfo(Long clinicId) {
        showLoadingDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("clinicId", clinicId);//就诊ID
        // The body and URI are set and serialized by toString in the same call chain below, so
        // this request's payload is fixed before any other request fills the same object.
        ComJsonBean comJsonBean = ComJsonBean.getInstance();
        comJsonBean.setUri(NetConstants.findOrderExamineById);
        comJsonBean.setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LogUtils.printJson("-->", response.body(), "OrderExamine");
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    // Only code 1 replaces prescription. A failed reload keeps the previous
                    // object, so the buttons' listeners keep acting on it.
                    if (code == 1) {
                        JsonObject object = EncryptUtils.deObject(rootJsonObject, "object");
                        prescription = GsonUtils.JsonObjectToBean(object, Prescription.class);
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

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadingDialog();
            }
        });
    }

    /**
     * Loads the pay-type dictionary without a loading dialog. Failures other than 401 are silent,
     * leaving payTypeList null, so the raw pay-type value is shown.
     */
    private void getDict() {
        JsonObject jsonObject = new JsonObject();
        // The dictionary type is a fixed key sent as-is. Its entries are matched against the
        // prescription's pay-type value in the render step.
        jsonObject.addProperty("dictType", "YBLX");
        ComJsonBean comJsonBean = ComJsonBean.getInstance();
        comJsonBean.setUri(NetConstants.findDictByType);
        comJsonBean.setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    // The array comes from EncryptUtils.deArray on "object", while getInfo uses
                    // deObject because that response holds a single record.
                    if (code == 1) {
                        JsonArray jsonArray = EncryptUtils.deArray(rootJsonObject, "object");
                        payTypeList = GsonUtils.JsonArrayToListBean(jsonArray, DictBean.class);
                        handler.sendEmptyMessage(getDictSuccess);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * Sends a refund request for the loaded prescription's order number and shows the server's own
     * "message" text when the code is neither 1 nor 401. This action does not reload the
     * prescription.
     */
    private void tuifei(){
        showLoadingDialog();
        JsonObject jsonObject=new JsonObject();
        // Reads prescription directly. The button that calls this only gets a listener during a
        // render, so a prescription has been loaded by then.
        jsonObject.addProperty("orderNumber",prescription.getOrderNumber());
        ComJsonBean comJsonBean = ComJsonBean.getInstance();
        comJsonBean.setUri(NetConstants.orapplyRefund);
        comJsonBean.setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        ToastUtils.showShortToastSafe("退款提交申请成功，请耐心等待");
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }else {
                        // On failure the server's "message" field is shown as the toast. If that
                        // field is absent, the exception is caught below and nothing is shown.
                        ToastUtils.showShortToastSafe(GsonUtils.getKeyValue(rootJsonObject, "message").getAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Confirms receipt with both the clinic and examine IDs. On success it reloads through getInfo
     * so the new status and buttons replace the status-7 view. No loading dialog is shown for this
     * request itself.
     */
    private void shouhuo(){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("clinicId",prescription.getClinicId());
        jsonObject.addProperty("examineId",prescription.getExamineId());
        ComJsonBean comJsonBean = ComJsonBean.getInstance();
        comJsonBean.setUri(NetConstants.takeDeliveryGoods);
        comJsonBean.setBody(jsonObject);
        OkGo.<String>post("https://hospital.example/api").headers("Authorization", PrefUtils.getInstance().getToken()).
                upJson(EncryptUtils.enData(comJsonBean.toString())).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JsonObject rootJsonObject = GsonUtils.getRootJsonObject(response.body());
                    int code = GsonUtils.getKeyValue(rootJsonObject, "code").getAsInt();
                    if (code == 1) {
                        ToastUtils.showShortToastSafe("收货成功");
                        // The reload uses the activity's clinicId field, not
                        // prescription.getClinicId(), so both values are expected to identify the
                        // same clinic record.
                        getInfo(clinicId);
                    } else if (code == 401) {
                        AppUtils.reLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    /**
     * These three overrides configure BaseStatusAty's status-bar handling for this screen: a
     * custom status bar is on, fitting to system windows is off, and the dark variant is chosen.
     */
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
