/*
 * Fetches one appointment record from the server and fills a details screen with it. doBusiness
 * posts the intent's id in an encrypted JSON request with the stored token. The callback decrypts
 * the reply's object into info and signals the handler, which writes each field into its TextView
 * through text(). A reply code of 1 shows the data, 401 starts a re-login, and any other code or
 * exception shows a failure toast.
 */
package com.health.wxapp.home.aty;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.health.wxapp.home.R;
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
 * @summary 预约结果: the booking of the "id" extra (findWxAppointmentInfo): doctor, hospital,
 * department, time, patient, place and fee.
 */
public class YYGHSucInfoActivity extends BaseStatusAty {

    /**
     * Message codes for handler: Success fills the views from info, and Fail shows a toast.
     */
    private static final int Success = 1;
    private static final int Fail = 2;
    private ImageView iv_back;
    private TextView tv_title, tv_status, tv_doc, tv_hospital, tv_dept, tv_time, tv_patient, tv_address, tv_cost, tv_orderNum;
    private Button btn_ok;
    /**
     * The decrypted appointment object; the network callback writes it before sending Success, and
     * only text() reads it, while the handler runs.
     */
    private JsonObject info;

    /**
     * Created during construction with no explicit Looper, so messages run on the thread that
     * built the activity and the views are updated there; returning true marks each message as
     * handled.
     */
    private Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case Success:
                tv_status.setText("预约成功");
                tv_doc.setText("就诊医生：" + text("doctorName"));
                tv_hospital.setText("就诊医院：" + text("hospitalName"));
                tv_dept.setText("就诊科室：" + text("department"));
                // Joins the date and the slot: after the appointmentTime value and a space,
                // timeStart 08:00 and timeEnd 08:30 give 08:00-08:30.
                tv_time.setText("就诊时间：" + text("appointmentTime") + " " + text("timeStart") + "-" + text("timeEnd"));
                tv_patient.setText("就诊人：" + text("memberName"));
                tv_address.setText("就诊地点：" + text("sectionArea"));
                tv_cost.setText("挂号费：¥" + text("registrationFee"));
                tv_orderNum.setText("订单号：" + text("orderNumber"));
                break;
            case Fail:
                ToastUtils.showShortToast("获取数据失败");
                break;
        }
        return true;
    });

    /**
     * Looks up key in info; a JSON null is passed on as null, so FormatUtils.checkEmpty decides
     * what to show instead of Gson's getAsString throwing on JsonNull.
     */
    private String text(String key) {
        return FormatUtils.checkEmpty(GsonUtils.getKeyValue(info, key).isJsonNull() ? null : GsonUtils.getKeyValue(info, key).getAsString());
    }

    @Override
    protected int bindLayout() {
        return R.layout.wxhome_activity_yygh_suc_info;
    }

    @Override
    protected void initView() {
        iv_back = $(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
        tv_title = $(R.id.tv_title);
        tv_title.setText("预约详情");
        tv_status = $(R.id.tv_status);
        tv_doc = $(R.id.tv_doc);
        tv_hospital = $(R.id.tv_hospital);
        tv_dept = $(R.id.tv_dept);
        tv_time = $(R.id.tv_time);
        tv_patient = $(R.id.tv_patient);
        tv_address = $(R.id.tv_address);
        tv_cost = $(R.id.tv_cost);
        tv_orderNum = $(R.id.tv_orderNum);
        btn_ok = $(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> finish());
    }

    @Override
    protected void doBusiness(Bundle savedInstanceState) {
        // A missing extra gives id 0, and that id is still sent.
        long id = getIntent().getLongExtra("id", 0);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        ComJsonBean comJsonBean = ComJsonBean.getInstance().setUri(NetConstants.findWxAppointmentInfo).setBody(jsonObject);
        // Sends the token as Authorization, with the body set to the ComJsonBean text (the uri
        // plus the id body) after EncryptUtils.enData.
        OkGo.<String>post("https://hospital.example/api")
                .headers("Authorization", PrefUtils.getInstance().getToken())
                .upJson(EncryptUtils.enData(comJsonBean.toString()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JsonObject j = GsonUtils.getRootJsonObject(response.body());
                            int code = GsonUtils.getKeyValue(j, "code").getAsInt();
                            // Code 1 is success; 401 hands off to AppUtils.reLogin and sends no
                            // message, so the views keep their layout text.
                            if (code == 1) {
                                info = EncryptUtils.deObject(j, "object");
                                handler.sendEmptyMessage(Success);
                            } else if (code == 401) {
                                AppUtils.reLogin();
                            } else {
                                handler.sendEmptyMessage(Fail);
                            }
                        } catch (Exception e) {
                            // Any parse or decrypt failure, including a reply with no code, ends
                            // as Fail.
                            e.printStackTrace();
                            handler.sendEmptyMessage(Fail);
                        }
                    }
                });
    }
}
